/*
 * Treats its argument as a Number, truncates it to an Int index and passes that list item to base.
 * Non-numbers or out-of-range indices throw.
 */
package app.consent

/** Maps a list index to the result of [base] for the item at that index. */
class ListIndexFunction<T>(
    private val base: NullResultFunction,
    private val items: List<T>
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val i = (p1 as Number).toInt()
        val item = items[i]
        return base(item)
    }
}
