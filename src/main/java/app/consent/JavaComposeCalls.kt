/*
 * Composables that the Java composable classes call. Material functions whose parameters include
 * inline classes such as Color compile to names Java cannot write, so those classes go through
 * these instead.
 */
package app.consent

import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Tab
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
fun CloseIcon(black: Boolean) {
    if (black) Icon(Icons.Default.Close, "Close", tint = Color.Black) else Icon(Icons.Default.Close, "Close")
}

@Composable
fun TabLabelText(label: String, selected: Boolean) {
    Text(
        label,
        color = if (selected) Color.White else Color(0xB3FFFFFF),
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
    )
}

@Composable
fun TabCall(selected: Boolean, onClick: () -> Unit, text: @Composable () -> Unit) {
    Tab(selected = selected, onClick = onClick, text = text)
}

@Composable
fun SecondLayerSurface(content: SecondLayerContent) {
    Surface { content.Content() }
}
