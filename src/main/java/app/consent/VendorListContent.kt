/*
 * Builds the scrollable body of a purpose detail panel: a title row with a close button, an
 * optional description and example list, consent and legitimate-interest switches, vendor counts
 * and an expandable list of legitimate-interest vendors. All data and callbacks arrive through the
 * constructor, and the only state created here is whether that list is expanded. Per-vendor
 * legitimate-interest flags live in the shared liStates map, keyed by vendor id. Both the master
 * switch and each vendor row update that map by assigning a new copy, then report each change
 * through onLiToggle.
 */
package app.consent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * liStates is the one mutable input; ids missing from its map read as off wherever rows are drawn.
 */
internal class VendorListContent constructor(
    val model: PurposeModel,
    val examples: List<String>,
    val consentVendors: List<VendorModel>,
    val consentEnabled: Boolean,
    val onConsentChange: (Boolean) -> Unit,
    val liVendors: List<VendorModel>,
    val liEnabled: Boolean,
    val onClose: () -> Unit,
    val onLiChange: (Boolean) -> Unit,
    val liStates: MutableState<Map<Int, Boolean>>,
    val onLiToggle: (Int, Boolean) -> Unit,
) {
    @Composable
    fun render() {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(horizontal = 20.dp, vertical = 18.dp)
                    .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Weight 1f gives the title all width the close button leaves over, so a long name
                // wraps instead of pushing the button out of the row.
                Text(
                    text = model.purposeName,
                    modifier = Modifier.weight(1f),
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Bold,
                )
                IconButton(
                    onClick = onClose,
                    content = { CloseIconComposable.instance(currentComposer, 0) },
                )
            }
            VerticalSpacerHelper.addVerticalSpacer(8f, Modifier)
            // Blank or whitespace-only descriptions are skipped entirely, so neither empty text
            // nor its 10 dp bottom padding appears.
            model.purposeDescription.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = it,
                    modifier = Modifier.padding(bottom = 10.dp),
                    color = Color(0xFF6C6C6C),
                    fontSize = 15.sp,
                )
            }
            // The heading checks the raw list, while the bullets drop blank entries; a list
            // holding only blank strings shows the heading with no bullets beneath it.
            if (examples.isNotEmpty()) {
                Text(
                    text = "Examples",
                    color = Color(0xFF222222),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(4.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    examples.filter { it.isNotBlank() }.forEach { example ->
                        Text(
                            text = "• $example",
                            modifier = Modifier.padding(vertical = 2.dp),
                            color = Color(0xFF6C6C6C),
                            fontSize = 13.sp,
                        )
                    }
                }
                VerticalSpacerHelper.addVerticalSpacer(8f, Modifier)
            }
            // Each switch appears only when its vendor list has entries, but its checked value
            // comes from the passed flag, not from the vendors.
            if (consentVendors.isNotEmpty()) {
                ConsentUi.LabeledSwitch(
                    label = "Consent",
                    color = Color(0xFF1976D2),
                    checked = consentEnabled,
                    onCheckedChange = onConsentChange,
                )
            }
            if (liVendors.isNotEmpty()) {
                VerticalSpacerHelper.addVerticalSpacer(8f, Modifier)
                // Flipping the master switch first reports the new value through onLiChange, then
                // sets every legitimate-interest vendor to that same value one at a time.
                ConsentUi.LabeledSwitch(
                    label = "Legitimate Interest",
                    color = Color(0xFFFF9800),
                    checked = liEnabled,
                    onCheckedChange = { checked ->
                        onLiChange(checked)
                        liVendors.forEach { vendor ->
                            val id = vendor.id
                            // The map is read-only here, so each change builds a copy and assigns
                            // it back, a state write Compose observes; each loop pass re-reads
                            // liStates.value, so earlier writes carry over. With vendors 3 and 7
                            // and checked true, two writes leave both 3 and 7 set to true.
                            val updated = liStates.value.toMutableMap().also { it[id] = checked }
                            liStates.value = updated
                            // onLiToggle fires once per vendor, after that vendor's entry is
                            // stored, so three vendors produce three calls.
                            onLiToggle(id, checked)
                        }
                    },
                )
            }
            Spacer(Modifier.height(8.dp))
            // Counts use the list sizes as given, so an empty list shows 0 even though its switch
            // is hidden.
            Text(
                text = "Consent vendors: ${consentVendors.size}   LI vendors: ${liVendors.size}",
                color = Color(0xFF888888),
                fontSize = 13.sp,
            )
            // remember keeps this flag across recompositions; it starts collapsed and is neither
            // stored in liStates nor reported to the caller.
            val liExpanded = remember { mutableStateOf(false) }
            if (liVendors.isNotEmpty()) {
                // The toggle appears only when there are legitimate-interest vendors;
                // VendorsToggleLabel receives the same state object the click flips.
                TextButton(
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    onClick = { liExpanded.value = !liExpanded.value },
                    content = { VendorsToggleLabel(liExpanded).run { content() } },
                )
            }
            // Only the button above sets this flag, so it starts false; if liVendors later becomes
            // empty while expanded, the heading still shows with no rows.
            if (liExpanded.value) {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = "Legitimate-interest vendors",
                    color = Color.Gray,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(6.dp))
                // Each row reads its flag from liStates, defaulting to off for unset ids; a toggle
                // copies the map, stores only that id and calls onLiToggle, without calling
                // onLiChange, so the master value is left to the caller.
                liVendors.forEach { vendor ->
                    val enabled = liStates.value[vendor.id] ?: false
                    ConsentUi.VendorItem(
                        vendor = vendor,
                        checked = enabled,
                        onCheckedChange = { isOn ->
                            val id = vendor.id
                            val updated = liStates.value.toMutableMap().also { it[id] = isOn }
                            liStates.value = updated
                            onLiToggle(id, isOn)
                        },
                    )
                }
            }
        }
    }
}
