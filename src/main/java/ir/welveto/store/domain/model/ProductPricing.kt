/*
 * Per-product pricing inputs; percents are divided by 100 when priced, so 12.0 means 12%.
 */
package ir.welveto.store.domain.model

data class ProductPricing(
    val purity: Double = 18.0,
    val wagePercent: Double = 12.0,
    val sellerProfitPercent: Double = 7.0,
    val taxPercent: Double = 10.0,
    val nonGoldPartsCostToman: Double = 0.0,
    val nonGoldPartsWageToman: Double = 0.0,
)
