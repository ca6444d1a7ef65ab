/*
 * Declares a suspending step that turns a Cart into a String result.
 */
package ir.welveto.store.domain.repository

import ir.welveto.store.domain.model.Cart

interface CheckoutRepository {
    suspend fun prepare(cart: Cart): String
}
