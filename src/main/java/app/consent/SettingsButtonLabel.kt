/*
 * Draws the manage-settings button label inside a Row, using the configured text when present and
 * a fixed English default when it is null.
 */
package app.consent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.SettingsButtonLabel(state: BrandingConfig, textColor: Color) { Text(text = state.manageButtonText ?: "Manage Settings", color = textColor, fontSize = 16.5.sp, fontWeight = FontWeight.Normal) }
