/*
 * Renders one consent row: a text column describing analytics measurement, and a native
 * ToggleSwitch embedded through AndroidView at the end of the row. The caller owns the on/off
 * state. It is passed in as checked, and each tap reports the flipped value through
 * onCheckedChange. onButtonClick is handed to the vendor-list link unchanged.
 */
package app.consent

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * vendorCount is only displayed. The switch shows checked and reports taps through
 * onCheckedChange, so the caller must store the reported value and pass it back as checked.
 */
@Composable
fun AnalyticsConsentSection(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    vendorCount: Int,
    onButtonClick: () -> Unit,
) {
    // The row centres its children vertically, so the switch lines up with the middle of the text
    // block however many lines the description wraps to.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the text column all width left after the fixed-size switch, so long text
        // wraps instead of pushing the switch off screen.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Analytics / Measurement",
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF1976D2),
            )
            // Capped at four lines with an ellipsis, so on a narrow screen the row height stays
            // bounded.
            Text(
                text = "Controls analytics storage used to measure app usage, performance, and audience statistics. Some analytics providers may use this signal.",
                fontSize = 11.sp,
                color = Color(0xFF666666),
                modifier = Modifier.padding(top = 4.dp),
                maxLines = 4,
                overflow = TextOverflow.Ellipsis,
            )
            // The count is interpolated as-is, so 0 shows "Consent vendors: 0" and a negative
            // value would print its minus sign.
            Text(
                text = "Consent vendors: $vendorCount",
                fontSize = 12.sp,
                color = Color(0xFF888888),
                modifier = Modifier.padding(top = 6.dp),
            )
            // A fixed 26dp height and zero content padding keep the link tight under the counts
            // text.
            TextButton(
                onClick = onButtonClick,
                modifier = Modifier.height(26.dp),
                contentPadding = PaddingValues(0.dp),
            ) {
                Text(
                    text = "Vendor list / related apps / third parties",
                    color = Color(0xFF7A84A8),
                    fontSize = 16.sp,
                    textDecoration = TextDecoration.Underline,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The factory builds the view once, while update runs after creation and again on
        // recomposition. That lets update reapply checked and rebind the listener, so each tap
        // calls the latest onCheckedChange.
        AndroidView(
            factory = { ctx ->
                ToggleSwitch(ctx)
            },
            modifier = Modifier
                .size(width = 51.dp, height = 32.dp)
                .padding(end = 8.dp),
            update = { switch ->
                // Show the passed-in state; a click flips the view and reports the new state.
                switch.setLocked(false)
                switch.setOn(checked)
                switch.setOnClickListener {
                    // With isOn true, newVal is false. The view turns off at once and the caller
                    // receives false. The next update sets the switch back to checked, so the
                    // caller's stored value wins.
                    val newVal = !switch.isOn
                    switch.setOn(newVal)
                    onCheckedChange(newVal)
                }
            }
        )
    }
}
