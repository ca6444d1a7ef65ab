/*
 * Same index lookup over cart lines, but the function must return a non-null value.
 */
package ir.welveto.store

import ir.welveto.store.domain.model.CartLine

internal class CartItemKey(
    private val cartKey: (CartLine) -> Any,
    private val items: List<CartLine>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = cartKey(items[index])
}
