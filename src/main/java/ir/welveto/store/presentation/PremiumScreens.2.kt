package ir.welveto.store.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ir.welveto.store.R
import ir.welveto.store.domain.model.GoldPrice
import ir.welveto.store.domain.model.GoldPriceCalculator
import ir.welveto.store.domain.model.Product
import ir.welveto.store.ui.theme.welvetoBlue

private val muted = Color(0xFF71716B)

@Composable
fun PremiumProductTile(product: Product, favorite: Boolean, open: () -> Unit, toggle: () -> Unit, goldPrice: GoldPrice? = null) {
    Column(Modifier.fillMaxWidth().clickable(onClick = open)) {
        Box(Modifier.fillMaxWidth().height(178.dp).clip(RoundedCornerShape(12.dp)).background(Color.White)) {
            AsyncImage(product.thumbnail, product.title, Modifier.fillMaxSize().padding(10.dp), contentScale = ContentScale.Fit)
            // The button takes its own taps, so toggling a favorite does not also open the
            // product.
            IconButton(toggle, Modifier.align(Alignment.TopEnd)) {
                // The spoken description follows the current state, naming the action a tap will
                // perform.
                Icon(painterResource(R.drawable.welveto_favorite), if (favorite) "حذف از علاقه‌مندی‌ها" else "افزودن به علاقه‌مندی‌ها", Modifier.size(24.dp), tint = if (favorite) welvetoBlue else muted)
            }
        }
        // Two lines minimum and maximum keep every title the same height, so short and long titles
        // give tiles of equal size.
        Text(product.title, Modifier.padding(top = 12.dp), fontSize = 13.sp, maxLines = 2, minLines = 2, overflow = TextOverflow.Ellipsis)
        // With a numeric weight, one trailing "گرم" is stripped and re-added after a single space,
        // so the unit is written the same way on every tile. Without a weight, a blank label shows
        // a placeholder instead of an empty line.
        Text(if (product.weightGram != null) product.weightLabel.removeSuffix("گرم").trim() + " گرم" else product.weightLabel.ifBlank { "وزن مشخص نشده" }, Modifier.padding(top = 5.dp), color = muted, fontSize = 11.sp)
        // A live gold price overrides the stored price when a breakdown can be calculated
        val displayPrice = if (goldPrice != null) GoldPriceCalculator.calculate(product, goldPrice)?.totalAmount ?: product.priceToman else product.priceToman
        // Out-of-stock products show the label instead of any price, live or stored.
        Text(if (product.inStock) displayPrice.toman() else "ناموجود", Modifier.padding(top = 6.dp), fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}
