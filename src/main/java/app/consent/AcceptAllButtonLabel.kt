/*
 * Renders the accept-all button text in semibold white, using the branding text when set.
 */
package app.consent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.AcceptAllButtonLabel(config: BrandingConfig) {
    // A null branding text falls back to the default label.
    val text = config.acceptButtonText ?: "Accept All"

    androidx.compose.material.Text(text = text, color = androidx.compose.ui.graphics.Color.White, fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
}
