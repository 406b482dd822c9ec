/*
 * Renders one vendor row in Compose. A weighted left column holds the vendor's bold name, an
 * optional clickable privacy-policy label and a text button wired to onClick. A fixed 60dp right
 * column holds the toggle switch. The constructor captures all inputs, and Content reads them on
 * each composition, passing expanded and onChange straight to renderToggleSwitch. Tapping the
 * label sends an ACTION_VIEW intent through the companion's openUrl using the supplied Context.
 */
package app.consent

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Vendor list row: name, optional privacy policy link and a text button,
 * followed by a toggle switch.
 *
 * @param expanded — state handed to the toggle switch.
 * @param onChange — callback handed to the toggle switch.
 */
internal class PrivacyPolicyRow(
    private val info: VendorModel,
    private val onClick: () -> Unit,
    private val context: Context,
    private val expanded: Boolean,
    private val onChange: (Boolean) -> Unit,
) {
    @Composable
    fun Content() {
        // A null, empty or whitespace-only URL becomes null, so a value such as "  " hides the
        // policy label entirely.
        val policyUrl = info.policyUrl?.takeIf { it.isNotBlank() }

        // The left column's weight of 1f gives it all the width left after the padding and the
        // 60dp toggle column.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Vendor name + privacy link
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Long names are capped at two lines and end in an ellipsis, so the row height
                // stays bounded.
                Text(
                    text = info.name,
                    color = Color(0xFF222222),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(modifier = Modifier.height(4.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // When policyUrl is null the label is left out, but the 16dp spacer and the
                    // button still follow, so the button then starts 16dp from the column's left
                    // edge.
                    if (policyUrl != null)
                        Text(
                            text = "Privacy policy",
                            modifier = Modifier.clickable { openUrl(context, policyUrl) },
                            color = Color(0xFF1976D2),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    Spacer(modifier = Modifier.width(16.dp))
                    TextButton(
                        onClick = onClick,
                        contentPadding = PaddingValues(0.dp)
                    ) { DetailsButtonContent.run { render() } }
                }
            }

            // Toggle switch
            Column(
                modifier = Modifier.width(60.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // expanded and onChange pass through unchanged, so this row keeps no toggle state
                // of its own.
                renderToggleSwitch(expanded, onChange)
            }
        }
    }

    companion object {
        private fun openUrl(context: Context, url: String) {
            // The URL reaching here is already non-blank, because Content only attaches the click
            // handler when policyUrl is non-null. A link that no app can open is ignored.
            app.consent.openUrl(context, url)
        }
    }
}
