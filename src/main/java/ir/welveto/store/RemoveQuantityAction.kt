/*
 * Requests quantity 0 for the line's variant through the view model, whatever quantity the
 * captured line holds.
 */
package ir.welveto.store

import ir.welveto.store.domain.model.CartLine
import ir.welveto.store.presentation.StoreViewModel

internal class RemoveQuantityAction(
	private val viewModel: StoreViewModel,
	private val line: CartLine
) : () -> Unit {
	override fun invoke() {
		viewModel.changeQuantity(line.product.variantId, 0)
	}
}
