/*
 * Wraps a product id string as its own inline type.
 */
package ir.welveto.store.domain.model

@JvmInline
value class ProductId(val value: String)
