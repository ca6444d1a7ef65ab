/*
 * Wraps a variant id string in its own distinct compile-time type.
 */
package ir.welveto.store.domain.model

@JvmInline
value class VariantId(val value: String)
