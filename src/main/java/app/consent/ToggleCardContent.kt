/*
 * Lays out a card body from values fixed at construction: a title row ending in a PillToggle, with
 * the description below, spaced 8 dp apart. checked is passed in rather than held as state, so a
 * new value reaches the screen only when the caller rebuilds this class with it.
 */
package app.consent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ToggleCardContent(
    private val description: String,
    private val title: String,
    private val checked: Boolean,
    private val onCheckedChange: (Boolean) -> Unit
) {
    @Composable
    fun ColumnScope.content() {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) lets the title take the width PillToggle leaves, so a long title
                // wraps instead of crowding the toggle.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF0C5074),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold
                )

                PillToggleContentHost(
                    checked = checked,
                    onCheckedChange = onCheckedChange
                )
            }
            Text(
                text = description,
                color = Color(0xFF1F2937),
                fontSize = 15.sp
            )
        }
    }
}
