/*
 * Draws a bold white "Accept All" label in the same way as SaveButton. Because invoke extends
 * RowScope, AcceptAllButton() compiles only inside a Row's content, and tapping is left to the
 * caller.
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

internal object AcceptAllButton {

    @Composable
    operator fun RowScope.invoke() {
        // Filling the width lets Center alignment centre the text across the slot rather than just
        // wrapping it.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Text(
                text = "Accept All",
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }

    }
}
