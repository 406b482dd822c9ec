/*
 * Animates the pager to whatever page index targetPage holds when called.
 */
package app.consent

import androidx.compose.runtime.State
import com.google.accompanist.pager.PagerState

private suspend fun ScrollToPageCoroutine(pagerState: PagerState, targetPage: State<Int>) {
    pagerState.animateScrollToPage(targetPage.value)
}
