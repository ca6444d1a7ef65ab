package ir.welveto.store.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.welveto.store.R
import ir.welveto.store.ui.theme.welvetoInk

// Secondary text color
private val muted = Color(0xFF71716B)

@Composable
fun FavoritesScreen(state: StoreUiState, vm: StoreViewModel) {
    LazyColumn(contentPadding = PaddingValues(24.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) {
        item { Text("علاقه‌مندی‌ها", fontSize = 24.sp, fontWeight = FontWeight.Bold) }
        // With no favorites, chunked yields no rows, so only the title and this hint render.
        if (state.favorites.isEmpty()) item { EmptyFavoritesHint(vm) }
        // Two favorites per row
        val rows = state.favorites.chunked(2)
        // For an odd count the last row holds a single favorite (5 favorites give rows of 2, 2 and
        // 1), so FavoriteRow must accept a one-item list.
        items(rows) { row ->
            FavoriteRow(row, state, vm)
        }
    }
}

@Composable private fun EmptyPanel(title: String, subtitle: String, browse: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 52.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(painterResource(R.drawable.welveto_cart), null, Modifier.size(44.dp), tint = welvetoInk)
        Text(title, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 20.dp)); Text(subtitle, color = muted, modifier = Modifier.padding(vertical = 12.dp))
        OutlinedButton(browse) { Text("شروع خرید") }
    }
}

@Composable private fun PrimaryButton(text: String, busy: Boolean, click: () -> Unit) {
    Button(click, Modifier.fillMaxWidth().height(52.dp), enabled = !busy, shape = RoundedCornerShape(10.dp)) {
        // While busy the button is disabled, so clicks are ignored until the spinner gives way to
        // the label.
        if (busy) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) else Text(text)
    }
}

/**
 * Any status not listed here, including an unknown or empty one, falls back to the pending-payment
 * label.
 */
private fun paymentLabel(status: String) = when (status) {
    "captured" -> "پرداخت‌شده"
    "authorized" -> "تأیید اولیه"
    "partially_refunded" -> "بازپرداخت بخشی از مبلغ"
    "refunded" -> "بازپرداخت‌شده"
    "canceled" -> "لغوشده"
    else -> "در انتظار پرداخت"
}

/**
 * Partial states share the label of the full state, and any unlisted status reads as still being
 * prepared.
 */
private fun shippingLabel(status: String) = when (status) {
    "delivered" -> "تحویل‌شده"
    "shipped", "partially_shipped" -> "ارسال‌شده"
    "fulfilled", "partially_fulfilled" -> "آماده ارسال"
    "canceled" -> "لغوشده"
    else -> "در حال آماده‌سازی"
}
