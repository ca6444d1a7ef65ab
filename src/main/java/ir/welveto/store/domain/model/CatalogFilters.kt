/*
 * Catalog filter settings where a null bound means no limit and sort defaults to created_at.
 */
package ir.welveto.store.domain.model

data class CatalogFilters(
    val minPrice: Long? = null,
    val maxPrice: Long? = null,
    val minWeight: Double? = null,
    val maxWeight: Double? = null,
    val availableOnly: Boolean = false,
    val sort: String = "created_at",
)
