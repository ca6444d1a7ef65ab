/*
 * Maps each domain repository call straight onto one WelvetoStoreApi request and reads the session
 * token at call time. Signing in stores the token returned by the OTP check, and signing out only
 * deletes it locally. Any account call made without a token fails before it reaches the network.
 */
package ir.welveto.store.infrastructure.repository

import ir.welveto.store.domain.model.Account
import ir.welveto.store.domain.model.Cart
import ir.welveto.store.domain.model.CatalogFilters
import ir.welveto.store.domain.model.CatalogPage
import ir.welveto.store.domain.model.GoldPrice
import ir.welveto.store.domain.repository.AccountRepository
import ir.welveto.store.domain.repository.CatalogRepository
import ir.welveto.store.domain.repository.CheckoutRepository
import ir.welveto.store.domain.repository.GoldPriceRepository
import ir.welveto.store.infrastructure.network.WelvetoStoreApi

/**
 * The store's server behind the domain contracts; account calls carry the token kept in session.
 */
class WelvetoStoreRepository(
    private val api: WelvetoStoreApi,
    private val session: SecureSession,
) : CatalogRepository, GoldPriceRepository, CheckoutRepository, AccountRepository {
    override suspend fun browse(page: Int, categoryId: String?, query: String?, filters: CatalogFilters): CatalogPage =
        api.catalog(page, categoryId, query, filters)

    override suspend fun current(): GoldPrice = api.goldPrice()

    /**
     * Checkout sends whatever token the session holds, which is null when signed out, whereas the
     * account calls require a token.
     */
    override suspend fun prepare(cart: Cart): String = api.prepareCheckout(cart, session.read())

    override val signedIn: Boolean get() = session.read() != null

    override suspend fun requestOtp(phone: String): String = api.requestOtp(phone)

    override suspend fun verifyOtp(phone: String, code: String) = session.save(api.verifyOtp(phone, code))

    override suspend fun load(offset: Int): Account = api.account(token(), offset)

    override suspend fun updateProfile(firstName: String, lastName: String) =
        api.updateProfile(token(), firstName, lastName)

    override suspend fun addAddress(city: String, address: String, postalCode: String) =
        api.addAddress(token(), city, address, postalCode)

    override fun logout() = session.clear()

    /**
     * Throws IllegalStateException when no token is stored. The view model's launch helper shows
     * that as its generic error text, since it is not a MobileApiException.
     */
    private fun token(): String = session.read() ?: error("NOT_SIGNED_IN")
}
