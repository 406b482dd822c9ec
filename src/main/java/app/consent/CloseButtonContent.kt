/*
 * Provides a RowScope composable that draws a white "Close" label, usable only inside a row.
 */
package app.consent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object CloseButtonContent {
    @Composable
    fun RowScope.Content() {
        Text("Close", color = Color.White)
    }
}
