/*
 * Renders one purchase order as a padded, full-width column: a header row with the order number
 * and its total formatted by toman(), one small muted line per item, then a divider followed by
 * payment and shipping lines built from paymentLabel and shippingLabel. The class only holds the
 * order and draws it when invoked from a composable context. A cancellation notice in the theme's
 * error color is added at the bottom only when the status string is canceled.
 */
package ir.welveto.store.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.welveto.store.domain.model.PurchaseOrder
import ir.welveto.store.ui.theme.welvetoBlue

internal class OrderDetailsContent(private val order: PurchaseOrder) {
    @Composable
    operator fun invoke() {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween pushes the number to the start edge and the total to the end edge of
            // the full-width row.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text("سفارش ${order.number.persian()}", fontWeight = FontWeight.Bold)
                Text(
                    order.totalToman.toman(),
                    color = welvetoBlue
                )
            }
            // Each item string gets its own line with 8 dp of top spacing; an empty list leaves no
            // item lines.
            order.items.forEach { item ->
                Text(
                    item,
                    color = muted,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
            HorizontalDivider(Modifier.padding(vertical = 14.dp), color = line)
            Text("پرداخت: ${paymentLabel(order.paymentStatus)}", fontSize = 12.sp)
            Text(
                "ارسال: ${shippingLabel(order.shippingStatus)}",
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 6.dp)
            )
            // Exact, case-sensitive match: a status such as Canceled or cancelled shows no notice.
            if (order.status == "canceled") {
                Text(
                    "سفارش لغو شده است.",
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        }
    }
}
