/*
 * Appends to a caller's list the Zeckendorf bits of a count over the terms 1, 2, 3, 5 and so on.
 */
package app.consent

import kotlin.math.max

internal abstract class ZeckendorfSplitter {
internal companion object {
/** value（1 未満は 1 とする）のゼッケンドルフ表現のビットを小さい項から並べ、終端の 1 を付けて out に追加する。 */
@JvmStatic
fun addZeckendorfTerms(value: Int, out: ArrayList<Int>) {
        var remaining = max(1, value)
        var terms = arrayListOf(1, 2)
        // Terms grow while the next sum still fits, so 10 gives 1, 2, 3, 5, 8; the greedy pass
        // picks 8, then 2, and appends 0, 1, 0, 0, 1, 1.
        while (terms.get((terms.size - 1)) + terms.get((terms.size - 2)) <= remaining) {
            terms.add(terms.get((terms.size - 1)) + terms.get((terms.size - 2)))
        }
        var bits = MutableList(terms.size) { 0 }
        var index = (terms.size - 1)
        while (index >= 0) {
            if (terms.get(index) <= remaining) {
                bits.set(index, 1)
                remaining -= terms.get(index)
                // 隣り合う項は使わないので一つ飛ばす
                index -= 2
            } else {
                index -= 1
            }
        }
        // Unused top terms are dropped, so the terminating 1 follows the highest bit: 1 gives 1, 1.
        out.addAll((bits.dropLastWhile { it == 0 } + mutableListOf(1)))
    }
}
}
