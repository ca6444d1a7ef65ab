package ir.welveto.store.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ir.welveto.store.domain.model.CatalogFilters

// Filter dialog: price and weight fields, an availability checkbox and a sort choice list.
@Composable
fun CatalogFilterDialog(filters: CatalogFilters, dismiss: () -> Unit, apply: (CatalogFilters) -> Unit) {
    // State is seeded once from filters; with no remember key, a new filters value passed while
    // the dialog is open does not reset the fields.
    var minPrice by remember { mutableStateOf(filters.minPrice?.toString() ?: "") }
    // Text is parsed only on apply, so empty or unparsable input like "12,000" becomes null,
    // meaning no bound. A min above max is passed on unchecked.
    var maxPrice by remember { mutableStateOf(filters.maxPrice?.toString() ?: "") }
    var minWeight by remember { mutableStateOf(filters.minWeight?.toString() ?: "") }
    var maxWeight by remember { mutableStateOf(filters.maxWeight?.toString() ?: "") }
    var available by remember { mutableStateOf(filters.availableOnly) }
    var sort by remember { mutableStateOf(filters.sort) }

    // Neither button calls dismiss, so the caller must close the dialog after apply. Dismissing by
    // tapping outside drops the edits.
    AlertDialog(
        onDismissRequest = dismiss,
        confirmButton = {
            TextButton(onClick = {
                apply(
                    CatalogFilters(
                        minPrice = minPrice.toLongOrNull(),
                        maxPrice = maxPrice.toLongOrNull(),
                        minWeight = minWeight.toDoubleOrNull(),
                        maxWeight = maxWeight.toDoubleOrNull(),
                        availableOnly = available,
                        sort = sort
                    )
                )
            }) { Text("اعمال") }
        },
        dismissButton = { TextButton(onClick = { apply(CatalogFilters()) }) { Text("پاک کردن") } },
        title = { Text("فیلتر و مرتب‌سازی") },
        text = {
            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.verticalScroll(rememberScrollState())
            ) {
                Text("بازه قیمت (تومان)")
                OutlinedTextField(value = minPrice, onValueChange = { minPrice = it }, label = { Text("حداقل قیمت") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                OutlinedTextField(value = maxPrice, onValueChange = { maxPrice = it }, label = { Text("حداکثر قیمت") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                Text("وزن طلا (گرم)")
                OutlinedTextField(value = minWeight, onValueChange = { minWeight = it }, label = { Text("حداقل وزن") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                OutlinedTextField(value = maxWeight, onValueChange = { maxWeight = it }, label = { Text("حداکثر وزن") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(checked = available, onCheckedChange = { available = it }); Text("فقط کالاهای موجود") }
                // Keys are passed through as the sort value; if filters.sort matches none of them,
                // no radio button starts selected.
                val options = listOf("created_at" to "جدیدترین", "price_asc" to "کمترین قیمت", "price_desc" to "بیشترین قیمت")
                // Both the row click and the radio click set sort, so tapping the label also
                // selects.
                options.forEach { (key, label) ->
                    Row(Modifier.fillMaxWidth().clickable { sort = key }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = sort == key, onClick = { sort = key })
                        Text(label)
                    }
                }
            }
        }
    )
}
