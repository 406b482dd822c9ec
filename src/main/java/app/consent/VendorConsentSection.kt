/*
 * Renders one purpose row: the purpose name, consent and legitimate-interest vendor counts, and a
 * vendor-list link on the left, with a fixed-width right column holding an optional ToggleSwitch
 * and an optional "Legitimate Interest" label. The caller drives the switch through switchChecked
 * and receives taps through onSwitchChanged. When no switch is shown, a spacer of the same height
 * takes its place so the row keeps its shape.
 */
package app.consent

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
 * showSwitch and showLegitimateInterest together decide what the right column shows. switchChecked
 * is reapplied on every update, and summary supplies only purposeName here.
 */
@Composable
fun VendorConsentSection(
    summary: PurposeModel,
    consentVendorCount: Int,
    liVendorCount: Int,
    onButtonClick: () -> Unit,
    showSwitch: Boolean,
    showLegitimateInterest: Boolean,
    switchChecked: Boolean,
    onSwitchChanged: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f lets the text column take whatever width the 60dp right column leaves.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                summary.purposeName,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF222222),
            )
            Spacer(modifier = Modifier.height(4.dp))
            // With counts 5 and 2 this reads "Consent vendors: 5   LI vendors: 2". The three
            // spaces are the only separator between the two counts.
            Text(
                text = "Consent vendors: $consentVendorCount   LI vendors: $liVendorCount",
                fontSize = 13.sp,
                color = Color(0xFF888888),
            )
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
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // A fixed 60dp width keeps the text columns of different rows the same width, whether or
        // not a switch or label is shown.
        Column(
            modifier = Modifier.width(60.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The switch is shown if either flag is true. With only showLegitimateInterest true,
            // the row still gets a switch, with the label underneath.
            if (showSwitch || showLegitimateInterest) {
                AndroidView(
                    factory = { ctx ->
                        ToggleSwitch(ctx).apply {
                            // The initial state and the click listener are set only here, when the
                            // view is created. The update block below reapplies switchChecked
                            // afterwards.
                            setOn(switchChecked)
                            setOnClickListener {
                                // The view flips first and then reports its own new isOn. For
                                // example, a tap on an off switch turns it on and passes true to
                                // onSwitchChanged.
                                setOn(!isOn)
                                onSwitchChanged(isOn)
                            }
                        }
                    },
                    modifier = Modifier.size(width = 51.dp, height = 32.dp),
                    update = { switch ->
                        switch.setOn(switchChecked)
                    }
                )
            } else {
                Spacer(modifier = Modifier.height(32.dp)) // keeps vertical alignment/height!
            }
            // The label sits 2dp under the switch and appears only for legitimate interest, not
            // for showSwitch alone.
            if (showLegitimateInterest) {
                Text(
                    text = "Legitimate Interest",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    color = Color(0xFF1976D2),
                    modifier = Modifier.padding(top = 2.dp)
                )
            }
        }
    }
}
