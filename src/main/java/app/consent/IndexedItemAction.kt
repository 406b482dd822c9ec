/*
 * Adapts a per-item content-type function to the index-based form that lazy lists take.
 */
package app.consent

/** Maps a lazy list index to the content type of the item at that index. */
class IndexedItemAction<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
