package ir.welveto.store.application

import ir.welveto.store.domain.model.Account
import ir.welveto.store.domain.repository.AccountRepository

/**
 * Application use case — the customer account: OTP sign-in/out, account
 * loading, profile and address book. Depends only on the domain repository
 * contract.
 */
class ManageAccount(private val repository: AccountRepository) {
    /**
     * Read from the repository on every access, so it is never cached here.
     */
    val signedIn: Boolean get() = repository.signedIn

    suspend fun requestOtp(phone: String): String = repository.requestOtp(phone)

    suspend fun verifyOtp(phone: String, code: String) = repository.verifyOtp(phone, code)

    /**
     * Offset defaults to 0 and is passed through unchanged.
     */
    suspend fun load(offset: Int = 0): Account = repository.load(offset)

    suspend fun updateProfile(firstName: String, lastName: String) =
        repository.updateProfile(firstName, lastName)

    suspend fun addAddress(city: String, address: String, postalCode: String) =
        repository.addAddress(city, address, postalCode)

    /**
     * A plain function, so it can be called outside a coroutine.
     */
    fun logout() = repository.logout()
}
