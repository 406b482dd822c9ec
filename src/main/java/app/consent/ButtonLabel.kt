/*
 * Builds a reusable row-scoped content lambda that shows one line of 14sp semibold text in the
 * given color.
 */
package app.consent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Returned uncomposed, so callers can pass it as a RowScope content slot.
 */
fun buttonLabel(
    label: String,
    color: Color,
): @Composable RowScope.() -> Unit = {
    Text(
        label,
        color = color,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}
