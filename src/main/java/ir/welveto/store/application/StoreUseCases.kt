package ir.welveto.store.application

/**
 * The application layer: groups the store's use cases.
 */
data class StoreUseCases(
    val browseCatalog: BrowseCatalog,
    val getLiveGoldPrice: GetLiveGoldPrice,
    val manageCart: ManageCart,
    val prepareCheckout: PrepareCheckout,
    val account: ManageAccount,
    val favorites: ManageFavorites,
)
