package ir.welveto.store

import ir.welveto.store.domain.model.CartLine

/**
 * Identifies a line by its variant id alone, so a quantity change keeps the same key. The plain
 * string is the key, since a lazy list key must fit in a Bundle.
 */
internal object CartLineVariantIdKey : (CartLine) -> Any {
	override fun invoke(line: CartLine): Any = line.product.variantId.value
}
