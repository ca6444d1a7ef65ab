/*
 * Holds one read-only snapshot of the store's UI: which StoreScreen is shown, the catalog, cart,
 * account and wishlist data, busy flags, and any pending error or message text. Every field has a
 * default, so calling the constructor with no arguments gives the starting state.
 */
package ir.welveto.store.presentation

import ir.welveto.store.domain.model.Account
import ir.welveto.store.domain.model.Cart
import ir.welveto.store.domain.model.CatalogFilters
import ir.welveto.store.domain.model.Category
import ir.welveto.store.domain.model.GoldPrice
import ir.welveto.store.domain.model.Product

/**
 * With defaults, the state shows Home with loading already true, no signed-in account, an empty
 * Cart, an empty query and empty lists.
 */
data class StoreUiState(
    val screen: StoreScreen = StoreScreen.Home,
    val products: List<Product> = emptyList(),
    val categories: List<Category> = emptyList(),
    val selectedCategoryId: String? = null,
    val selectedProduct: Product? = null,
    val query: String = "",
    val goldPrice: GoldPrice? = null,
    val cart: Cart = Cart(),
    val loading: Boolean = true,
    val checkingOut: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val account: Account? = null,
    val signedIn: Boolean = false,
    val accountBusy: Boolean = false,
    // OTP dialog state.
    val otpPhone: String? = null,
    // Wishlist.
    val favorites: List<Product> = emptyList(),
    // Catalog paging.
    val nextPage: Int? = null,
    val loadingMore: Boolean = false,
    // Order history.
    val orderOffset: Int = 0,
    // Catalog filters.
    val filters: CatalogFilters = CatalogFilters(),
)
