/*
 * Renders the reject-all button text in semibold, taking its color from the caller rather than
 * from the branding config.
 */
package app.consent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.RejectAllButtonLabel(config: BrandingConfig, color: Color) {
    // A null branding text uses the default.
    val text = config.rejectButtonText ?: "Reject All"

    androidx.compose.material.Text(text = text, color = color, fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
}
