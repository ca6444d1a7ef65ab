/*
 * Tests the cart kept in shared preferences: lines merge by variant with quantities capped at 10,
 * prices are refreshed from a live gold price, and a new repository instance reads back what
 * another stored. Instances built on the same context share one preferences file, which the
 * read-back checks rely on.
 */
package ir.welveto.store.infrastructure.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import ir.welveto.store.domain.model.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesCartRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val repo = PreferencesCartRepository(context)

    private fun product(variant: String, weight: Double? = 2.0) = Product(ProductId("p$variant"), VariantId(variant), "h",
        "t", "d", null, listOf("a.jpg"), 1000, "2 g", weight, true, ProductPricing())

    private fun quantities() = repo.cart.value.lines.map { it.product.variantId.value to it.quantity }

    @Test
    fun sameVariantMergesCappedAt10AndChangeQuantity() {
        // Eleven adds of one variant stop at 10; a new variant gets its own line after it.
        repeat(11) { repo.add(product("a")) }
        repo.add(product("b"))
        assertEquals(listOf("a" to 10, "b" to 1), quantities())
        // A quantity above the cap is clamped to 10.
        repo.changeQuantity("b", 15)
        assertEquals(listOf("a" to 10, "b" to 10), quantities())
        // A quantity of 0 removes the line.
        repo.changeQuantity("a", 0)
        assertEquals(listOf("b" to 10), quantities())
    }

    @Test
    fun repriceReportsChangeAndUsesTotalAmount() {
        val price = GoldPrice(4_000_000.0, 3_900_000.0, 1.0, "now")
        repo.add(product("a"))
        repo.add(product("n", weight = null))
        // With no price nothing changes, and false is returned.
        assertFalse(repo.reprice(null))
        assertTrue(repo.reprice(price))
        val expected = GoldPriceCalculator.calculate(product("a"), price)!!.totalAmount
        // The weighted line takes the calculator's total; the line without a weight keeps its
        // stored 1000.
        assertEquals(listOf(expected, 1000L), repo.cart.value.lines.map { it.product.priceToman })
        // Repricing again with the same price reports no change.
        assertFalse(repo.reprice(price))
    }

    @Test
    fun storedCartIsReadBackAndGarbageGivesEmptyCart() {
        repo.add(product("a"))
        repo.add(product("a"))
        repo.add(product("n", weight = null))
        assertEquals(listOf(CartLine(product("a"), 2), CartLine(product("n", null), 1)),
            PreferencesCartRepository(context).cart.value.lines)
        // Unparseable JSON under the stored cart key yields an empty cart instead of an error.
        context.getSharedPreferences("welveto_store_cart", Context.MODE_PRIVATE).edit().putString("cart", "{oops").commit()
        assertTrue(PreferencesCartRepository(context).cart.value.lines.isEmpty())
    }
}
