/*
 * Draws a bold "Reject All" label centred across the full width of the row it is placed in, with
 * no click handling of its own.
 */
package app.consent

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

object RejectAllButton {
    @Composable
    fun RowScope.Content() {
        // The text colour is fixed to white, so its contrast depends on the background the caller
        // gives the row.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "Reject All",
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
