/*
 * Draws a 350 dp hero banner for use as an item in a lazy list. The Box stacks its children in
 * order, each painting over the last: a cropped full-size image, then a darkening gradient, then a
 * column of two white text lines and an outlined button anchored to the bottom start corner. The
 * button's click handler is a RefreshGoldPrice wrapping the passed StoreViewModel, so each tap
 * calls model.refreshGoldPrice().
 */
package ir.welveto.store.presentation

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.welveto.store.R

@Composable
fun LazyItemScope.PremiumHeroItem(model: StoreViewModel) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(350.dp)
    ) {
        // Crop fills the box while keeping the aspect ratio and cuts off the overflow; the null
        // description marks the image as decorative.
        Image(
            painter = painterResource(R.drawable.welveto_hero),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // This scrim fades from transparent at the top to a mostly opaque dark tint at the bottom,
        // so the white text drawn after it stays readable.
        Box(
            modifier = Modifier.fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            Color(0xCC11141A)
                        )
                    )
                )
        )

        // Start follows layout direction, so under right-to-left layout this corner is
        // bottom-right.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(24.dp)
        ) {

            Text(
                text = "انتخابی برای امروز، ارزشی برای فردا",
                color = Color.White,
                fontSize = 12.sp
            )

            Text(
                text = "طلا، با تو می\u200cدرخشد.",
                style = MaterialTheme.typography.headlineLarge,
                color = Color.White,
                modifier = Modifier.padding(vertical = 12.dp)
            )

            OutlinedButton(
                onClick = RefreshGoldPrice(model),
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.6f)),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = Color.White
                )
            ) {
                Text("به‌روزرسانی نرخ طلا")
            }
        }
    }
}
