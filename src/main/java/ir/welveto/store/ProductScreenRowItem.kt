/*
 * Shows a product's images as a horizontally scrolling row of 68dp thumbnails, and tapping one
 * writes that image's URL into a MutableState supplied by the caller. The caller owns that state,
 * so whatever reads it can react to the choice, for example by showing the selected image larger.
 */
package ir.welveto.store

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import ir.welveto.store.domain.model.Product

internal class ProductScreenRowItem(
    private val product: Product,
    private val selectedImage: MutableState<String>
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Adds 16dp of padding on every side of the row and leaves 10dp between neighbouring
        // thumbnails.
        LazyRow(
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Makes one thumbnail per entry, in list order, and lets AsyncImage load each URL. An
            // empty image list leaves a row with only its padding.
            items(product.images) { url ->
                AsyncImage(
                    model = url,
                    contentDescription = "تصویر محصول",
                    modifier = Modifier
                        .size(68.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.White)
                        .clickable { selectedImage.value = url },
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}
