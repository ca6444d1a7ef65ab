/*
 * Category with an id and a name, whose parentId defaults to null.
 */
package ir.welveto.store.domain.model

data class Category(
    val id: String,
    val name: String,
    val parentId: String? = null,
)
