/*
 * Checks the Persian labels for payment and shipping statuses, where an empty status falls back to
 * the waiting label, and checks order paging in the view model. Fake implements every repository
 * interface in one object, so a StoreViewModel can be built without network or storage; only load
 * records anything.
 */
package ir.welveto.store.presentation

import android.os.Looper
import ir.welveto.store.application.*
import ir.welveto.store.domain.model.*
import ir.welveto.store.domain.repository.*
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderLabelsTest {
    @Test
    fun paymentAndShippingLabelsWithFallback() {
        // A partial refund has its own label; empty shares pending's label.
        mapOf(
            "captured" to "پرداخت‌شده", "authorized" to "تأیید اولیه", "partially_refunded" to "بازپرداخت بخشی از مبلغ",
            "refunded" to "بازپرداخت‌شده", "canceled" to "لغوشده", "pending" to "در انتظار پرداخت", "" to "در انتظار پرداخت",
        ).forEach { (status, label) -> assertEquals(status, label, paymentLabel(status)) }
        // Partial shipping and partial fulfillment share the labels of their full forms; empty
        // shares the not-fulfilled label.
        mapOf(
            "delivered" to "تحویل‌شده", "shipped" to "ارسال‌شده", "partially_shipped" to "ارسال‌شده",
            "fulfilled" to "آماده ارسال", "partially_fulfilled" to "آماده ارسال", "canceled" to "لغوشده",
            "not_fulfilled" to "در حال آماده‌سازی", "" to "در حال آماده‌سازی",
        ).forEach { (status, label) -> assertEquals(status, label, shippingLabel(status)) }
    }

    // Records the offsets the view model asks for; every other call is inert or fails.
    private class Fake : CatalogRepository, GoldPriceRepository, CheckoutRepository, AccountRepository, CartRepository,
        FavoritesRepository {
        val loads = mutableListOf<Int>()
        override val signedIn = false
        override val cart = MutableStateFlow(Cart())
        override val favorites = MutableStateFlow(emptyList<Product>())
        /**
         * Catalog and price loads fail, as if offline.
         */
        override suspend fun browse(page: Int, categoryId: String?, query: String?, filters: CatalogFilters) = error("offline")
        override suspend fun current(): GoldPrice = error("offline")
        override suspend fun prepare(cart: Cart) = ""
        override suspend fun requestOtp(phone: String) = ""
        override suspend fun verifyOtp(phone: String, code: String) {}
        /**
         * Records the offset before failing, so every requested page is logged even though none
         * loads.
         */
        override suspend fun load(offset: Int): Account {
            loads += offset
            error("offline")
        }
        override suspend fun updateProfile(firstName: String, lastName: String) {}
        override suspend fun addAddress(city: String, address: String, postalCode: String) {}
        override fun logout() {}
        override fun add(product: Product) {}
        override fun changeQuantity(variantId: String, quantity: Int) {}
        override fun clear() {}
        override fun reprice(price: GoldPrice?) = false
        override fun toggle(product: Product) {}
    }

    @Test
    fun orderPagesStepBy20AndClampAt0() {
        val f = Fake()
        // Each use case receives the same fake as its repository.
        val vm = StoreViewModel(StoreUseCases(BrowseCatalog(f), GetLiveGoldPrice(f), ManageCart(f), PrepareCheckout(f),
            ManageAccount(f), ManageFavorites(f)))
        // Next from offset 20 asks for 40.
        LoadNextOrders(vm, StoreUiState(orderOffset = 20))()
        // Previous from 40 asks for 20.
        LoadPreviousOrders(vm, StoreUiState(orderOffset = 40))()
        // Previous from 10 clamps at 0 instead of asking for -10.
        LoadPreviousOrders(vm, StoreUiState(orderOffset = 10))()
        // Runs the work posted to the main looper, so the loads have happened before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(40, 20, 0), f.loads)
    }
}
