/*
 * Turns a per-cart-line function into an index lookup over a fixed list, allowing null results.
 */
package ir.welveto.store

import ir.welveto.store.domain.model.CartLine

internal class CartItemContentType(
    private val cartKey: (CartLine) -> Any?,
    private val items: List<CartLine>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = cartKey(items[index])
}
