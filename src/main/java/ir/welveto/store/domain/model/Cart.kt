/*
 * Holds cart lines and recomputes item count and Toman subtotal from them on every read.
 */
package ir.welveto.store.domain.model

data class Cart(
    val lines: List<CartLine> = emptyList(),
) {
    val itemCount: Int get() = lines.sumOf { it.quantity }
    val subtotalToman: Long get() = lines.sumOf { it.product.priceToman * it.quantity }
}
