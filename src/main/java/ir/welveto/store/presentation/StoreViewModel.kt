/*
 * Holds the whole UI state in one MutableStateFlow that composables read and that every action
 * changes through update. Cart and favorites arrive from use-case flows collected for the view
 * model's lifetime. The catalog, gold price, checkout and account actions run as coroutines
 * through the launch helper, which turns a failure into an error message plus a state reset.
 * One-off effects for the Activity go out through a buffered channel. The factory wires one server
 * repository into the catalog, gold price, checkout and account use cases, with preferences-backed
 * stores for the cart and favorites.
 */
package ir.welveto.store.presentation

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import ir.welveto.store.BuildConfig
import ir.welveto.store.application.BrowseCatalog
import ir.welveto.store.application.GetLiveGoldPrice
import ir.welveto.store.application.ManageAccount
import ir.welveto.store.application.ManageCart
import ir.welveto.store.application.ManageFavorites
import ir.welveto.store.application.PrepareCheckout
import ir.welveto.store.application.StoreUseCases
import ir.welveto.store.domain.model.CatalogFilters
import ir.welveto.store.domain.model.IranMobile
import ir.welveto.store.domain.model.Product
import ir.welveto.store.domain.model.VariantId
import ir.welveto.store.infrastructure.network.MobileApiException
import ir.welveto.store.infrastructure.network.WelvetoStoreApi
import ir.welveto.store.infrastructure.repository.PreferencesCartRepository
import ir.welveto.store.infrastructure.repository.PreferencesFavorites
import ir.welveto.store.infrastructure.repository.SecureSession
import ir.welveto.store.infrastructure.repository.WelvetoStoreRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The store's screen state and the user's actions, over the application use cases.
 */
class StoreViewModel(private val useCases: StoreUseCases) : ViewModel() {
    /**
     * signedIn is read from the session once here; afterwards only verifyOtp and logout change it.
     */
    private val mutableState = MutableStateFlow(StoreUiState(signedIn = useCases.account.signedIn))
    val state: StateFlow<StoreUiState> = mutableState

    /**
     * Buffered so that send rarely suspends and so that trySend in logout can succeed with no
     * collector attached. receiveAsFlow hands each event to one collector only.
     */
    private val eventChannel = Channel<StoreEvent>(Channel.BUFFERED)
    val events: Flow<StoreEvent> = eventChannel.receiveAsFlow()

    /**
     * Tracks the current catalog load, whether the first page or a later one, so that a new query
     * can cancel it.
     */
    private var catalogJob: Job? = null

    init {
        // These collectors keep cart and favorites in state current with their stores from
        // construction on.
        useCases.manageCart.cart.onEach { cart -> update { copy(cart = cart) } }.launchIn(viewModelScope)
        useCases.favorites.favorites.onEach { favorites -> update { copy(favorites = favorites) } }.launchIn(viewModelScope)
        loadCatalog()
        refreshGoldPrice()
        if (useCases.account.signedIn) loadAccount(0)
    }

    /**
     * Moving to any screen drops the error shown on the previous one.
     */
    fun navigate(screen: StoreScreen) = update { copy(screen = screen, error = null) }

    fun retry() {
        loadCatalog()
        refreshGoldPrice()
    }

    fun search(query: String) {
        update { copy(query = query) }
        loadCatalog()
    }

    fun selectCategory(categoryId: String?) {
        // Also switches to the catalog, so a category picked on another screen shows its results.
        update { copy(selectedCategoryId = categoryId, screen = StoreScreen.Catalog) }
        loadCatalog()
    }

    fun applyFilters(filters: CatalogFilters) {
        update { copy(filters = filters) }
        loadCatalog()
    }

    // A new query replaces the page being loaded (a next page too), so an older answer never
    // overwrites a newer one.
    private fun loadCatalog() {
        catalogJob?.cancel()
        catalogJob = launch({ copy(loading = false) }) {
            update { copy(loading = true, loadingMore = false, error = null) }
            // Read after loading is set, so the query, category and filters used are the latest
            // ones.
            val s = state.value
            val page = useCases.browseCatalog(1, s.selectedCategoryId, s.query, s.filters)
            // Page 1 replaces both the product list and the categories rather than appending to
            // them.
            update { copy(products = page.products, categories = page.categories, nextPage = page.nextPage, loading = false) }
        }
    }

    fun loadNextPage() {
        val s = state.value
        val next = s.nextPage ?: return
        // Only one load runs at a time: a call made while the first page or another page is
        // loading returns at once. loadingMore is set before launching, so a quick second call is
        // ignored too.
        if (s.loadingMore || s.loading) return
        update { copy(loadingMore = true) }
        catalogJob = launch({ copy(loadingMore = false) }) {
            // Uses the query and filters captured before launching, and a new query cancels this
            // job through catalogJob. Results are appended, so 10 loaded products plus a page of
            // 10 gives 20.
            val page = useCases.browseCatalog(next, s.selectedCategoryId, s.query, s.filters)
            update { copy(products = products + page.products, nextPage = page.nextPage, loadingMore = false) }
        }
    }

    fun openProduct(product: Product) = update { copy(selectedProduct = product, screen = StoreScreen.Product) }

    fun toggleFavorite(product: Product) = useCases.favorites.toggle(product)

    fun addToCart(product: Product) {
        useCases.manageCart.add(product)
        // Repricing right away gives the new line the live gold price; before any gold price has
        // arrived, the cart is left as added.
        state.value.goldPrice?.let { useCases.manageCart.reprice(it) }
        update { copy(message = "به سبد خرید افزوده شد.") }
    }

    fun changeQuantity(variantId: VariantId, quantity: Int) = useCases.manageCart.changeQuantity(variantId.value, quantity)

    fun clearMessage() = update { copy(message = null) }

    fun refreshGoldPrice() {
        launch {
            // On failure goldPrice keeps its old value and the error is shown.
            val price = useCases.getLiveGoldPrice()
            update { copy(goldPrice = price) }
            // The cart follows every new gold price, so its line prices stay live.
            useCases.manageCart.reprice(price)
        }
    }

    // Signed out, the customer signs in first: checkout needs the session.
    fun checkout() {
        if (!state.value.signedIn) {
            update { copy(screen = StoreScreen.Profile, error = "برای تکمیل خرید ابتدا وارد حساب شوید.") }
            return
        }
        update { copy(checkingOut = true, error = null) }
        // A failure clears checkingOut and shows the error. Success sends the payment link to the
        // Activity as an event.
        launch({ copy(checkingOut = false) }) {
            val url = useCases.prepareCheckout(state.value.cart)
            update { copy(checkingOut = false) }
            eventChannel.send(StoreEvent.OpenCheckout(url))
        }
    }

    fun checkoutCompleted() {
        // After a completed order the cart empties, and orders reload from the first page so the
        // new order is listed.
        useCases.manageCart.clear()
        update { copy(message = "سفارش شما ثبت شد.") }
        if (state.value.signedIn) loadAccount(0)
    }

    // An invalid number shows an error and sends nothing.
    fun requestOtp(phone: String) {
        val normalized = IranMobile.normalize(phone)
            ?: return update { copy(error = "شماره همراه معتبر نیست.") }
        update { copy(accountBusy = true, error = null) }
        launch({ copy(accountBusy = false) }) {
            // The number the server reports back is kept as otpPhone, which verifyOtp needs.
            val sentTo = useCases.account.requestOtp(normalized)
            update { copy(otpPhone = sentTo, accountBusy = false) }
        }
    }

    fun verifyOtp(code: String) {
        // With no pending number no code was requested, so the call does nothing.
        val phone = state.value.otpPhone ?: return
        update { copy(accountBusy = true, error = null) }
        launch({ copy(accountBusy = false) }) {
            // A wrong code throws here, which leaves otpPhone set so the customer can try again.
            useCases.account.verifyOtp(phone, code)
            update { copy(signedIn = true, otpPhone = null, accountBusy = false) }
            loadAccount(0)
        }
    }

    fun editPhone() = update { copy(otpPhone = null, error = null) }

    fun loadAccount(offset: Int) {
        update { copy(accountBusy = true, error = null) }
        launch({ copy(accountBusy = false) }) {
            val account = useCases.account.load(offset)
            // orderOffset changes only on success, so a failed page turn keeps the old offset for
            // later reloads.
            update { copy(account = account, orderOffset = offset, accountBusy = false) }
        }
    }

    fun updateProfile(firstName: String, lastName: String) {
        update { copy(loading = true, error = null) }
        launch({ copy(loading = false) }) {
            useCases.account.updateProfile(firstName, lastName)
            update { copy(loading = false, message = "تغییرات ذخیره شد.") }
            // Reloads at the current offset so the customer stays on the order page they were
            // viewing.
            loadAccount(orderOffset())
        }
    }

    fun addAddress(city: String, address: String, postalCode: String) {
        update { copy(accountBusy = true, error = null) }
        launch({ copy(accountBusy = false) }) {
            useCases.account.addAddress(city, address, postalCode)
            loadAccount(orderOffset())
        }
    }

    fun logout() {
        useCases.account.logout()
        update { copy(signedIn = false, account = null, otpPhone = null, orderOffset = 0, error = null) }
        // trySend does not suspend; the Activity handles what is left to clear for the session.
        eventChannel.trySend(StoreEvent.ClearSession)
    }

    private fun orderOffset() = state.value.orderOffset

    private fun update(change: StoreUiState.() -> StoreUiState) = mutableState.update(change)

    // Runs a call; a failure shows the server's message (or a plain one) and applies reset.
    private fun launch(reset: StoreUiState.() -> StoreUiState = { this }, block: suspend () -> Unit): Job =
        viewModelScope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a replaced catalog load ends quietly, with no
                // error shown.
                throw e
            } catch (e: Exception) {
                val text = (e as? MobileApiException)?.message ?: "ارتباط با فروشگاه برقرار نشد."
                // The reset and the error are applied in one update, so the UI never sees a busy
                // flag still set alongside the error.
                update { reset().copy(error = text) }
            }
        }

    companion object {
        /** A run or a test points the app at another server with this system property. */
        const val BASE_URL_PROPERTY = "welveto.store.baseUrl"

        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val session = SecureSession(context)
                // The system property, when set, overrides the server address from the build.
                val api = WelvetoStoreApi(System.getProperty(BASE_URL_PROPERTY) ?: BuildConfig.STORE_BASE_URL)
                val store = WelvetoStoreRepository(api, session)
                StoreViewModel(
                    StoreUseCases(
                        browseCatalog = BrowseCatalog(store),
                        getLiveGoldPrice = GetLiveGoldPrice(store),
                        manageCart = ManageCart(PreferencesCartRepository(context)),
                        prepareCheckout = PrepareCheckout(store),
                        account = ManageAccount(store),
                        favorites = ManageFavorites(PreferencesFavorites(context)),
                    )
                )
            }
        }
    }
}
