/*
 * Gold sell and buy prices in Toman, a purchase fee percent and an update-time string.
 */
package ir.welveto.store.domain.model

data class GoldPrice(
    val sellPriceToman: Double,
    val buyPriceToman: Double,
    val purchaseFeePercent: Double,
    val updatedAt: String,
)
