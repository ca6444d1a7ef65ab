/*
 * Checks GoldPriceCalculator on one fixed product and price: which parts are taxed, the fallback
 * for bad purity, and no result without a weight.
 */
package ir.welveto.store.domain.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GoldPriceCalculatorTest {
    /**
     * A sell price of 1000 a gram; for 3 g at 18 karat the expected gold part is 3000.
     */
    private val live = GoldPrice(1000.0, 900.0, 5.0, "now")

    private fun calc(purity: Double, weight: Double? = 3.0) = GoldPriceCalculator.calculate(
        Product(ProductId("p"), VariantId("v"), "h", "t", "", null, emptyList(), 0, "", weight, true,
            ProductPricing(purity, 10.0, 10.0, 20.0, 100.0, 50.0)),
        live,
    )

    @Test
    fun onlyWageNonGoldWageAndProfitAreTaxed() {
        // gold 3000, wage 300, fee 150, subtotal 3600, profit 360, tax (300 + 50 + 360) * 20%
        assertEquals(PriceBreakdown(3000, 300, 100, 50, 150, 360, 142, 4102), calc(18.0))
    }

    @Test
    fun invalidPurityFallsBackTo18And24ScalesGold() {
        // NaN, zero, negative and above-24 purity all give the same breakdown as 18.
        for (purity in listOf(Double.NaN, 0.0, -1.0, 24.5)) assertEquals("$purity", calc(18.0), calc(purity))
        // 24 karat scales the 18-karat gold part by 24/18, so 3000 becomes 4000.
        assertEquals(4000L, calc(24.0)!!.goldAmount)
    }

    @Test
    fun missingOrZeroWeightGivesNoBreakdown() {
        assertNull(calc(18.0, null))
        assertNull(calc(18.0, 0.0))
    }
}
