/*
 * Declares a cart exposed as a StateFlow, changed by synchronous add, quantity and clear calls,
 * and repriced from an optional gold price.
 */
package ir.welveto.store.domain.repository

import ir.welveto.store.domain.model.Cart
import ir.welveto.store.domain.model.GoldPrice
import ir.welveto.store.domain.model.Product
import kotlinx.coroutines.flow.StateFlow

interface CartRepository {
    val cart: StateFlow<Cart>

    fun add(product: Product)

    fun changeQuantity(variantId: String, quantity: Int)

    fun clear()

    fun reprice(price: GoldPrice?): Boolean
}
