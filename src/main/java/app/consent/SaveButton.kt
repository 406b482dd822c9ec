/*
 * Draws a bold white "Save" label centred in its slot. It is called as SaveButton() only inside a
 * Row, because the invoke operator is an extension on RowScope. It has no click handling or
 * background of its own.
 */
package app.consent

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal object SaveButton {

    @Composable
    operator fun RowScope.invoke() {

        // Full width plus Center alignment keeps the label in the middle of whatever width the Row
        // gives this slot.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Text(
                text = "Save",
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
