/*
 * Declares one paged catalog query whose defaults ask for page 1 with no category, no search text
 * and default filters.
 */
package ir.welveto.store.domain.repository

import ir.welveto.store.domain.model.CatalogFilters
import ir.welveto.store.domain.model.CatalogPage

interface CatalogRepository {
    suspend fun browse(
        page: Int = 1,
        categoryId: String? = null,
        query: String? = null,
        filters: CatalogFilters = CatalogFilters(),
    ): CatalogPage
}
