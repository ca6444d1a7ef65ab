/*
 * Reloads the account with the order offset moved back twenty, never below zero.
 */
package ir.welveto.store.presentation

internal class LoadPreviousOrders(
    private val vm: StoreViewModel,
    private val state: StoreUiState
) : () -> Unit {
    override fun invoke() {
        vm.loadAccount((state.orderOffset - 20).coerceAtLeast(0))
    }
}
