/*
 * Renders the details toggle's text, choosing it from expandedState on each recomposition.
 */
package app.consent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp

/** Label of the details toggle: "Show details" or "Hide details". */
@Composable
internal fun RowScope.ShowDetailsLabel(expandedState: State<Boolean>) {
    // The label offers to hide when expanded and to show otherwise, and reading the state
    // subscribes the label to it.
    val text = if (expandedState.value) "Hide details" else "Show details"

    androidx.compose.material.Text(text = text, color = androidx.compose.ui.graphics.Color(0xFF1976D2), fontSize = 15.sp)
}
