/*
 * Supplies the renderer for rows of a lazy list whose shared items list holds shortcut and
 * category pairs. The caller passes the list and a selection callback, then calls invoke with each
 * row's index, and tapping the card passes that row's category to the callback.
 */
package ir.welveto.store.presentation

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ir.welveto.store.domain.model.Category

// Renders one (shortcut, category) entry of the lazy list as a clickable outlined card.
class CategoryShortcutItem(
    private val items: List<Any?>,
    private val onSelect: (Category) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The element at index must be a non-null Pair, or this line throws; the type arguments
        // are not checked here, so wrong element types fail only when first or second is used.
        @Suppress("UNCHECKED_CAST")
        val pair: Pair<JewelryShortcut, Category> = items[index] as Pair<JewelryShortcut, Category>
        val shortcut = pair.first
        val category = pair.second
        // Passing onClick makes the whole card one tap target, and the lambda keeps this row's
        // category.
        Surface(
            onClick = { onSelect(category) },
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.surface,
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)
        ) {
            Column(modifier = Modifier.padding(8.dp), verticalArrangement = Arrangement.Center) {
                Text(
                    text = shortcut.label,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // The match text sits under the bold label, in the smaller style and primary
                // color.
                Text(
                    text = shortcut.match,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}
