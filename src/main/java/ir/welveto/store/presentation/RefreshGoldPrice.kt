/*
 * Function object that forwards each invocation to model.refreshGoldPrice().
 */
package ir.welveto.store.presentation

internal class RefreshGoldPrice(
    private val model: StoreViewModel
) : () -> Unit{
    override fun invoke() {
        model.refreshGoldPrice()
    }
}
