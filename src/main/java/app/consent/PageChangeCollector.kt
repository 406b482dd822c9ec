/*
 * Watches the pager's current page through a snapshot flow and hands each emitted value to a
 * collector built over currentPageState, suspending until the calling coroutine is cancelled.
 */
package app.consent

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import com.google.accompanist.pager.PagerState

private fun currentPage(state: PagerState): Int {
    return state.currentPage
}

private suspend fun PageChangeCollector(pagerState: PagerState, currentPageState: MutableState<Int>) {
    snapshotFlow({ currentPage(pagerState) }).collect(IntStateCollector(currentPageState))
}
