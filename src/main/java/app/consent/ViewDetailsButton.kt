/*
 * Draws a fixed blue, medium-weight "View details" label for use inside a row.
 */
package app.consent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object ViewDetailsButton {
    @Composable
    fun RowScope.Content() {
        Text(
            text = "View details",
            color = Color(0xFF1976D2),
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
