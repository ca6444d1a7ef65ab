package ir.welveto.store.presentation

/**
 * One-off effects that need the Activity: MainActivity handles each.
 */
sealed interface StoreEvent {
    data class OpenCheckout(val url: String) : StoreEvent

    data object ClearSession : StoreEvent
}
