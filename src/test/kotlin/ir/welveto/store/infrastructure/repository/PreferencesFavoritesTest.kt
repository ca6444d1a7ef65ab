/*
 * Checks that favorites toggle by variant id, keep insertion order and persist across instances.
 */
package ir.welveto.store.infrastructure.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import ir.welveto.store.domain.model.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesFavoritesTest {
    @Test
    fun toggleByVariantAndReadBack() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        fun product(variant: String, title: String = "t") = Product(ProductId("p"), VariantId(variant), "h", title, "",
            "https://img/1.jpg", emptyList(), 500, "1 g", 1.0, false, ProductPricing(purity = 24.0))
        val favorites = PreferencesFavorites(context)
        favorites.toggle(product("a"))
        favorites.toggle(product("b"))
        assertEquals(listOf(product("a"), product("b")), favorites.favorites.value)
        // Same variant with a different title: the toggle matches on the variant, so a is removed.
        favorites.toggle(product("a", title = "renamed"))
        assertEquals(listOf(product("b")), favorites.favorites.value)
        // A new instance reads the same list back from storage.
        assertEquals(listOf(product("b")), PreferencesFavorites(context).favorites.value)
    }
}
