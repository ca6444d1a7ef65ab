/*
 * Renders a product's header in a lazy list as one padded column: the title, a weight row, a
 * headline price, a price-details block and an optional description. The headline price comes from
 * the breakdown's total when a breakdown is given, and from the product's own toman price
 * otherwise. The gold price and breakdown are passed unchanged to PriceDetails.
 */
package ir.welveto.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.welveto.store.domain.model.GoldPrice
import ir.welveto.store.domain.model.PriceBreakdown
import ir.welveto.store.domain.model.Product
import ir.welveto.store.presentation.toman
import ir.welveto.store.ui.theme.welvetoBlue

// Product header item of the product screen list: title, weight, estimated price, details and description.
@Composable
internal fun LazyItemScope.ProductItemContent(
    product: Product,
    breakdown: PriceBreakdown?,
    goldPrice: GoldPrice?,
) {
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = product.title,
            style = MaterialTheme.typography.headlineSmall,
        )
        Spacer(Modifier.height(8.dp))
        // SpaceBetween over the full width puts the label at one edge and the value at the other.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(text = "وزن محصول", color = Color.Gray)
            // A blank weight label shows a dash, so the value side of the row is never empty.
            Text(
                text = product.weightLabel.ifBlank { "—" },
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.height(18.dp))
        Text(
            text = "قیمت برآوردی بر پایه نرخ روز",
            color = Color.Gray,
            fontSize = 10.sp,
        )
        // A null breakdown falls back to product.priceToman; otherwise totalAmount is shown, and
        // either amount is formatted by toman().
        Text(
            text = (if (breakdown != null) breakdown.totalAmount else product.priceToman).toman(),
            color = welvetoBlue,
            fontSize = 25.sp,
            fontWeight = FontWeight.Bold,
        )

        Spacer(Modifier.height(18.dp))

        // Both goldPrice and breakdown may be null here and are forwarded as they are.
        PriceDetails(product, goldPrice, breakdown)

        // An empty or whitespace-only description skips the whole section, including its spacer
        // and heading.
        if (product.description.isNotBlank()) {
            Spacer(Modifier.height(20.dp))
            Text("درباره محصول", fontWeight = FontWeight.Bold)
            Text(
                text = product.description,
                modifier = Modifier.padding(top = 8.dp),
                color = Color.DarkGray,
                lineHeight = 24.sp,
            )
        }

    }
}
