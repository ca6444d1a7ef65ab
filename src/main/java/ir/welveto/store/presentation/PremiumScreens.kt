package ir.welveto.store.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.text.NumberFormat
import java.util.Locale

private val muted = Color(0xFF71716B)

private val line = Color(0xFFECE9E1)

// Formats the amount with Persian digits and grouping, followed by the currency name.
fun Long.toman(): String = "${NumberFormat.getNumberInstance(Locale("fa", "IR")).format(this)} تومان"

fun Int.persian(): String = NumberFormat.getIntegerInstance(Locale("fa", "IR")).format(this)

@Composable
fun PremiumHome(state: StoreUiState, vm: StoreViewModel) {
    LazyColumn(contentPadding = PaddingValues(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(24.dp)) {
        item { PremiumBanner(vm) }
        item { PremiumPlans(state, vm) }
        item { PremiumFeatures(state, vm) }
        item { PremiumSupport(vm) }
        // Loading and error are checked separately, so both items can appear together, always
        // after the fixed sections and before the products.
        if (state.loading) item { PremiumLoading() }
        if (state.error != null) item { PremiumError(state, vm) }
        // Only the first six products are shown, paired into rows of two. Seven products give
        // three full rows, five give two full rows and one single-item row, and an empty list adds
        // no rows.
        items(state.products.take(6).chunked(2)) { row -> PremiumProductRow(row, state, vm) }
        item { PremiumFooter() }
    }
}

@Composable
fun SectionTitle(title: String, more: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        TextButton(onClick = more) { Text("همه") }
    }
}
