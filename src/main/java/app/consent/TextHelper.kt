/*
 * Text styles shared by the consent sheet's buttons.
 */
package app.consent

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

internal object TextHelper {
    fun getExtraBoldText(fontSize: TextUnit) = TextStyle(fontSize = fontSize, fontWeight = FontWeight.ExtraBold)
}
