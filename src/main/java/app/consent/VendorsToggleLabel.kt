/*
 * Labels the vendor list toggle. Reading the shared expanded state during composition makes the
 * text switch between hide and show whenever that state changes.
 */
package app.consent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class VendorsToggleLabel(
    private val expanded: androidx.compose.runtime.MutableState<Boolean>
) {
    @Composable
    fun RowScope.content() {
        Text(
            text = if (expanded.value) "Hide vendors" else "Show vendors",
            color = Color(0xFF1976D2),
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
