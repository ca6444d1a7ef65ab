/*
 * Describes one sellable product variant; weightGram and pricing feed GoldPriceCalculator, and a
 * null or non-positive weight leaves it unpriced.
 */
package ir.welveto.store.domain.model

data class Product(
    val id: ProductId,
    val variantId: VariantId,
    val handle: String,
    val title: String,
    val description: String,
    val thumbnail: String?,
    val images: List<String>,
    val priceToman: Long,
    val weightLabel: String,
    val weightGram: Double?,
    val inStock: Boolean,
    val pricing: ProductPricing,
)
