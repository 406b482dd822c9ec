/*
 * Draws a fixed blue "Show details" text at 13 sp; as a RowScope extension it can only be called
 * where a RowScope receiver is in scope, such as button content.
 */
package app.consent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal object DetailsButtonContent {
    @Suppress("ktlint:standard:max-line-length")
    @Composable
    fun RowScope.render() {
        Text(
            text = "Show details",
            color = Color(0xFF1976D2),
            fontSize = 13.sp,
        )
    }
}
