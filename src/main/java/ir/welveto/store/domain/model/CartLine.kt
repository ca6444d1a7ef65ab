/*
 * One product and its quantity, which Cart multiplies by price for the subtotal.
 */
package ir.welveto.store.domain.model

data class CartLine(
    val product: Product,
    val quantity: Int,
)
