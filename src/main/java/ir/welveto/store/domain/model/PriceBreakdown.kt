/*
 * Holds the rounded toman amounts from GoldPriceCalculator, one per cost component, plus the
 * total.
 */
package ir.welveto.store.domain.model

data class PriceBreakdown(
    val goldAmount: Long,
    val wageAmount: Long,
    val nonGoldPartsCost: Long,
    val nonGoldPartsWage: Long,
    val purchaseFeeAmount: Long,
    val sellerProfitAmount: Long,
    val taxAmount: Long,
    val totalAmount: Long,
)
