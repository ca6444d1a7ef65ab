/*
 * Declares the account contract: phone OTP sign-in, loading the account from an offset, profile
 * and address edits, and logout. Only signedIn and logout are non-suspending.
 */
package ir.welveto.store.domain.repository

import ir.welveto.store.domain.model.Account

interface AccountRepository {
    val signedIn: Boolean

    suspend fun requestOtp(phone: String): String

    suspend fun verifyOtp(phone: String, code: String)

    suspend fun load(offset: Int = 0): Account

    suspend fun updateProfile(firstName: String, lastName: String)

    suspend fun addAddress(city: String, address: String, postalCode: String)

    fun logout()
}
