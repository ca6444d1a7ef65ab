package ir.welveto.store.application

import ir.welveto.store.domain.model.CatalogFilters
import ir.welveto.store.domain.model.CatalogPage
import ir.welveto.store.domain.repository.CatalogRepository

/**
 * Application use case — browses, searches, and filters the jewelry catalog.
 * Depends only on the domain repository contract.
 */
class BrowseCatalog(private val repository: CatalogRepository) {
    /**
     * Every argument goes to the repository unchanged; the defaults ask for page 1 with no
     * category or query.
     */
    suspend operator fun invoke(
        page: Int = 1,
        categoryId: String? = null,
        query: String? = null,
        filters: CatalogFilters = CatalogFilters(),
    ): CatalogPage = repository.browse(page, categoryId, query, filters)
}
