/*
 * Renders a fixed row for the essential consent-storage item. On the left are a title and a
 * description of up to four lines, and on the right is a ToggleSwitch view created with both on
 * and locked set to true. Nothing here reads or writes consent state; the row only displays it.
 */
package app.consent

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

internal object EssentialCookiesRow {
    /**
     * Both flags are set once when the view is built, because AndroidView calls its factory only
     * on creation, so later recompositions leave the switch as it was set.
     */
    private fun createLockedSwitch(ctx: Context): ToggleSwitch {
        return ToggleSwitch(ctx).also {
            it.on = true
            it.locked = true
        }
    }

    @Composable
    fun content() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text all the width the switch leaves, so long text wraps
            // instead of pushing the switch off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Orvelle CMP Essential",
                    color = Color(0xFFFF9800),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "Required to securely save your consent choices. Stored locally as a TC String in this app (SharedPreferences) for up to 390 days. Does not track/process your data for other purposes. Disabling is not possible.",
                    color = Color(0xFF888888),
                    fontSize = 11.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 4,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }

            // The switch gets a fixed 51 by 32 dp box, and the end padding is applied inside that
            // size, so the view itself gets 43 by 32 dp.
            AndroidView(
                factory = { ctx -> createLockedSwitch(ctx) },
                modifier = Modifier
                    .size(51.dp, 32.dp)
                    .padding(end = 8.dp)
            )
        }
    }
}
