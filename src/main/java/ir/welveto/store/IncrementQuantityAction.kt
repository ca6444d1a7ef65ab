/*
 * Requests one unit more for the line's variant, computed from the quantity captured at
 * construction: 3 requests 4.
 */
package ir.welveto.store

import ir.welveto.store.domain.model.CartLine
import ir.welveto.store.presentation.StoreViewModel

internal class IncrementQuantityAction(
	private val viewModel: StoreViewModel,
	private val line: CartLine
) : () -> Unit {
	override fun invoke() {
		viewModel.changeQuantity(line.product.variantId, line.quantity + 1)
	}
}
