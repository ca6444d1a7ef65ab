/*
 * Reloads the account with the order offset advanced by twenty.
 */
package ir.welveto.store.presentation

internal class LoadNextOrders(
    private val vm: StoreViewModel,
    private val state: StoreUiState
) : () -> Unit {
    override fun invoke() {
        vm.loadAccount(state.orderOffset + 20)
    }
}
