/*
 * Shows the disclosure button's text, switching to a loading message while loadingState is true.
 */
package app.consent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.ViewDisclosureButtonLabel(loadingState: State<Boolean>) {
    // Reading loadingState here makes the label recompose when loading starts or ends.
    val text = if (loadingState.value) "Loading…" else "View disclosure"

    androidx.compose.material.Text(text = text, color = androidx.compose.ui.graphics.Color(0xFF1976D2), fontSize = 16.sp)
}
