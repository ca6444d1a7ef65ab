/*
 * Declares favorite products as an observable list that changes when one product is toggled.
 */
package ir.welveto.store.domain.repository

import ir.welveto.store.domain.model.Product
import kotlinx.coroutines.flow.StateFlow

interface FavoritesRepository {
    val favorites: StateFlow<List<Product>>

    fun toggle(product: Product)
}
