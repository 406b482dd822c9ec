/*
 * Draws the selected-tab indicator, a 2 dp bar that tabIndicatorOffset places and animates over
 * the tab at the selected index.
 */
package app.consent

import androidx.compose.foundation.layout.height
import androidx.compose.material.TabPosition
import androidx.compose.material.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun TabIndicatorContent(tabPositions: List<TabPosition>, selectedTabState: State<Int>) {
    // selectedTabState must hold an index inside tabPositions, or the lookup throws.
    val modifier = with(TabRowDefaults) { Modifier.tabIndicatorOffset(tabPositions[selectedTabState.value]) }.height(2.dp)
    TabRowDefaults.Indicator(modifier = modifier, color = androidx.compose.ui.graphics.Color(0xFFFFE066))
}
