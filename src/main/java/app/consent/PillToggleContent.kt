/*
 * Draws a two-option NO/YES switch inside a box whose width it reads. A white pill half the box
 * wide slides over the YES half when enabled and over the NO half otherwise. Each tab item reports
 * its choice through onSelected, and the companion helpers only call that callback with false or
 * true.
 */
package app.consent

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class PillToggleContent(
    private val enabled: Boolean,
    private val onSelected: (Boolean) -> Unit
) {
    companion object {
        fun selectNo(onSelected: (Boolean) -> Unit) = onSelected(false)
        fun selectYes(onSelected: (Boolean) -> Unit) = onSelected(true)
    }

    @Composable
    fun BoxWithConstraintsScope.content() {
        val maxWidth = maxWidth
        val pillWidth = maxWidth / 2
        // The x offset animates between 0 and half the width, so in a 300 dp box the pill moves to
        // 150 dp when enabled.
        val offset by animateDpAsState(if (enabled) pillWidth else 0.dp, label = "pill")
        // Only the outer corners are rounded, so the pill's flat edge lines up with the centre
        // line on whichever side it sits.
        val shape = if (enabled) {
            RoundedCornerShape(topStart = 0.dp, topEnd = 18.dp, bottomEnd = 18.dp, bottomStart = 0.dp)
        } else {
            RoundedCornerShape(topStart = 18.dp, topEnd = 0.dp, bottomEnd = 0.dp, bottomStart = 18.dp)
        }
        Box(
            Modifier
                .offset(x = offset, y = 0.dp)
                .width(pillWidth)
                .fillMaxHeight()
                .clip(shape)
                .background(Color.White)
        )
        // The row is drawn after the pill so the labels sit on top of it.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            TabItem("NO", !enabled) { selectNo(onSelected) }
            TabItem("YES", enabled) { selectYes(onSelected) }
        }
    }
}
