/*
 * One catalog result page with its categories, total count and a nullable next page number.
 */
package ir.welveto.store.domain.model

data class CatalogPage(
    val products: List<Product>,
    val categories: List<Category>,
    val page: Int,
    val nextPage: Int?,
    val totalCount: Int,
)
