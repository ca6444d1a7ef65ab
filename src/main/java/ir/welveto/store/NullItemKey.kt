package ir.welveto.store

/**
 * Ignores its argument and always returns null, for any input.
 */
internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? = null
}
