/*
 * Draws one cart line as a horizontal row with a cropped product thumbnail on the left, followed
 * by a column holding the title, an optional weight label, the price and the quantity controls.
 * The minus, plus and remove buttons each receive an action object built from the same view model
 * and line. The card therefore changes nothing itself and leaves the effect of each tap to those
 * actions. Because it is declared as a ColumnScope extension, it can only be called from inside a
 * Column.
 */
package ir.welveto.store

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ir.welveto.store.domain.model.CartLine
import ir.welveto.store.presentation.StoreViewModel
import ir.welveto.store.presentation.persian
import ir.welveto.store.presentation.toman
import ir.welveto.store.ui.theme.welvetoBlue

@Composable
internal fun ColumnScope.CartLineCard(line: CartLine, viewModel: StoreViewModel) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Crop scales the image to fill the 76dp square and trims any overflow, and the clip
        // rounds its corners. The background colour shows wherever the image does not draw.
        AsyncImage(
            model = line.product.thumbnail,
            contentDescription = line.product.title,
            modifier = Modifier
                .size(76.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Color(0xFFF4F0E5)),
            contentScale = ContentScale.Crop
        )
        // weight(1f) gives this column all the row width left over after the fixed-size image.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(line.product.title, fontWeight = FontWeight.Bold, fontSize = 11.sp, maxLines = 2)
            // Blank or whitespace-only labels are skipped, so they leave no empty line.
            if (line.product.weightLabel.isNotBlank()) {
                Text(line.product.weightLabel, color = Color.Gray, fontSize = 11.sp)
            }
            Text(line.product.priceToman.toman(), color = welvetoBlue, fontSize = 11.sp)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // Both icons pass a null content description.
                IconButton(
                    onClick = DecrementQuantityAction(viewModel, line),
                    content = { Icon(Icons.Default.Remove, null) }
                )
                // The count is rendered with persian() between the minus and plus buttons.
                Text(line.quantity.persian(), fontWeight = FontWeight.Bold)
                IconButton(
                    onClick = IncrementQuantityAction(viewModel, line),
                    content = { Icon(Icons.Default.Add, null) }
                )
                TextButton(
                    onClick = RemoveQuantityAction(viewModel, line),
                    content = { Text("حذف") }
                )
            }
        }
    }
}
