package ir.welveto.store.application

import ir.welveto.store.domain.model.Cart
import ir.welveto.store.domain.model.GoldPrice
import ir.welveto.store.domain.model.Product
import ir.welveto.store.domain.repository.CartRepository
import kotlinx.coroutines.flow.StateFlow

/**
 * Application use case — the shopping cart: adding/changing lines and
 * re-pricing the cart against a gold price.
 */
class ManageCart(private val repository: CartRepository) {
    /**
     * This is the repository's own StateFlow, so collectors see every repository change directly.
     */
    val cart: StateFlow<Cart> = repository.cart

    fun add(product: Product) = repository.add(product)

    /**
     * Quantity goes through with no range check here; zero or negative values are left to the
     * repository.
     */
    fun changeQuantity(variantId: String, quantity: Int) =
        repository.changeQuantity(variantId, quantity)

    fun clear() = repository.clear()

    /**
     * Re-prices the cart against the given gold price and returns the
     * repository's result.
     */
    fun reprice(price: GoldPrice): Boolean = repository.reprice(price)
}
