package ir.welveto.store.application

import ir.welveto.store.domain.model.Product
import ir.welveto.store.domain.repository.FavoritesRepository
import kotlinx.coroutines.flow.StateFlow

/**
 * Application use case — the customer's favorite products. Depends only on
 * the domain contract.
 */
class ManageFavorites(private val repository: FavoritesRepository) {
    /**
     * This is the repository's StateFlow itself, so each toggle reaches collectors.
     */
    val favorites: StateFlow<List<Product>> = repository.favorites

    fun toggle(product: Product) = repository.toggle(product)
}
