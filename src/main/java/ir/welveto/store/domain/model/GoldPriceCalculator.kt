/*
 * Prices a gold product from a live quote and its pricing settings, returning rounded toman
 * components and a total, or null when the weight is missing or not positive.
 */
package ir.welveto.store.domain.model

import kotlin.math.roundToLong

object GoldPriceCalculator {
    fun calculate(
        product: Product,
        livePrice: GoldPrice,
    ): PriceBreakdown? {
        val weight = product.weightGram?.takeIf { it > 0 } ?: return null
        val pricing = product.pricing
        // A non-finite purity, or one outside (0, 24], falls back to 18, the purity the live price
        // is scaled against.
        val purity = pricing.purity.takeIf { it.isFinite() && it > 0.0 && it <= 24.0 } ?: 18.0
        
        // Example: 1,000,000 per gram, 2 g and purity 24 give about 2,666,667.
        val goldAmount = livePrice.sellPriceToman * weight * purity / 18.0
        val wageAmount = goldAmount * pricing.wagePercent / 100.0
        
        val purchaseFeeAmount = goldAmount * livePrice.purchaseFeePercent / 100.0
        val subtotal = goldAmount + wageAmount + purchaseFeeAmount + pricing.nonGoldPartsCostToman + pricing.nonGoldPartsWageToman
        
        val sellerProfitAmount = subtotal * pricing.sellerProfitPercent / 100.0
        // Tax is charged only on wages and seller profit.
        val taxAmount = (wageAmount + pricing.nonGoldPartsWageToman + sellerProfitAmount) * pricing.taxPercent / 100.0
        
        val total = subtotal + sellerProfitAmount + taxAmount
        
        // Each field is rounded on its own, so the parts may not add up exactly to totalAmount.
        return PriceBreakdown(
            goldAmount = goldAmount.roundToLong(),
            wageAmount = wageAmount.roundToLong(),
            nonGoldPartsCost = pricing.nonGoldPartsCostToman.roundToLong(),
            nonGoldPartsWage = pricing.nonGoldPartsWageToman.roundToLong(),
            purchaseFeeAmount = purchaseFeeAmount.roundToLong(),
            sellerProfitAmount = sellerProfitAmount.roundToLong(),
            taxAmount = taxAmount.roundToLong(),
            totalAmount = total.roundToLong(),
        )
    }
}
