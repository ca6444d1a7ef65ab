/*
 * Gives each list index the content type of its element in items.
 */
package ir.welveto.store.presentation

class CategoryShortcutItemType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
