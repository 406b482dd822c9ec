/*
 * Shows a blue 13 sp "Show details" text; being a RowScope extension, it runs only inside
 * row-scoped content such as a button's.
 */
package app.consent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal object DetailsButtonLabel {
    @Suppress("ktlint:standard:max-line-length")
    @Composable
    fun RowScope.render() {
        Text(text = "Show details", color = Color(0xFF1976D2), fontSize = 13.sp)
    }
}
