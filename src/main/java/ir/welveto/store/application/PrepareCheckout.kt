package ir.welveto.store.application

import ir.welveto.store.domain.model.Cart
import ir.welveto.store.domain.repository.CheckoutRepository
import org.json.JSONException

/**
 * Application use case — hands a priced cart to the checkout repository and
 * returns the string it prepares.
 */
class PrepareCheckout(private val repository: CheckoutRepository) {
    /**
     * JSONException from the repository is declared for Java callers and not caught here.
     */
    @Throws(JSONException::class)
    suspend operator fun invoke(cart: Cart): String = repository.prepare(cart)
}
