/*
 * Keeps the favorite products as a StateFlow and persists the whole list under "items" in its own
 * preferences file. The list is loaded once at construction, and each toggle either adds the
 * product or removes it by variant, then rewrites the full array. Product JSON comes from a
 * PreferencesCartRepository instance, so favorites share the cart's field layout.
 */
package ir.welveto.store.infrastructure.repository

import android.content.Context
import ir.welveto.store.domain.model.Product
import ir.welveto.store.domain.repository.FavoritesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray

class PreferencesFavorites(context: Context) : FavoritesRepository {
    private val prefs = context.getSharedPreferences("welveto_favorites", Context.MODE_PRIVATE)
    // Reuses the cart's product JSON format.
    private val codec = PreferencesCartRepository(context)
    /**
     * Must stay below prefs and codec, because loadFavorites uses both during construction.
     */
    private val state = MutableStateFlow<List<Product>>(loadFavorites())

    override val favorites: StateFlow<List<Product>> = state

    override fun toggle(product: Product) {
        // Toggling a variant already present removes it, and toggling a new one appends it to the
        // end.
        state.value = if (state.value.any { it.variantId == product.variantId }) {
            state.value.filterNot { it.variantId == product.variantId }
        } else {
            state.value + product
        }
        prefs.edit().putString("items", JSONArray(state.value.map { codec.encodeProduct(it) }).toString()).apply()
    }

    /**
     * A missing key reads as an empty array. If any entry fails to decode, all favorites are
     * dropped and the list is empty.
     */
    private fun loadFavorites(): List<Product> = runCatching {
        val array = JSONArray(prefs.getString("items", "[]"))
        (0 until array.length()).map { codec.decodeProduct(array.getJSONObject(it)) }
    }.getOrDefault(emptyList())
}
