/*
 * Renders a scrolling detail page for one vendor and hosts its consent controls. Each section
 * appears only when the vendor declares data for it. All state is hoisted: the caller passes in
 * MutableStates that this screen writes directly (the disclosure-loading flags, the
 * legitimate-interest master and per-purpose maps, and the expanded flag), plus callbacks that
 * report toggle changes. Switches are classic ToggleSwitch views hosted through AndroidView.
 * Whenever `update` runs, it reapplies the caller's value and reinstalls the click listener. The
 * legitimate-interest section keeps the master switch consistent with the per-purpose switches in
 * both directions; the master direction goes through ToggleLiMasterFunction.
 */
package app.consent

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.cyrodor.cmp.models.StorageDisclosureModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Detail page for a vendor, showing purposes, features, special features, special purposes, data retention, data categories, device-storage disclosure, and legitimate interests.
 * Allows the user to toggle vendor consent and vendor-specific purposes.
 */
@Composable
internal fun VendorDetailsScreen (
    vendor: VendorModel,
    onBackClick: () -> Unit,
    defaultEnabled: Boolean,
    onToggle: (Boolean) -> Unit,
    context: Context,
    purposeItems: List<PurposeModel>,
    featureNames: Map<Int, String>,
    specialFeatureStates: Map<Int, Boolean>,
    specialFeatureNames: Map<Int, String>,
    specialFeatureItems: List<SpecialFeatureModel>,
    onPurposeToggle: (Int, Boolean) -> Unit,
    specialPurposeNames: Map<Int, String>,
    dataCategoryNames: Map<Int, String>,
    scope: CoroutineScope,
    isDeleting: MutableState<Boolean>,
    deleteError: MutableState<String?>,
    deletedState: MutableState<StorageDisclosureModel?>,
    deletionRequested: MutableState<Boolean>,
    legitimateInterestUrl: String?,
    masterInterestState: MutableState<Boolean>,
    onMasterToggle: (Boolean) -> Unit,
    purposeStates: MutableState<MutableMap<Int, Boolean>>,
    onPurposeInterestToggle: (Int, Boolean) -> Unit,
    legitimateExpanded: MutableState<Boolean>,
    defaultPurposeState: Boolean
            ) {
    // Padding comes before verticalScroll, so the scrolling content sits inside the padded area.
    // The whole page scrolls as a single column.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 22.dp, vertical = 16.dp)
            .verticalScroll(rememberScrollState())
    ) {

        // Vendor Name + Toggle Row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight(1f) lets the name take all the free width, which pushes the back button
            // and consent switch to the row's end.
            Text(
                text = vendor.name,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )

            // Back Button Icon
            IconButton(onClick = onBackClick) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "ArrowLeft"
                )
            }

            // This is the vendor consent switch. Each time `update` runs, it resets the switch to
            // defaultEnabled. A tap flips the view at once so it reflects the touch, then reports
            // the new value through onToggle.
            AndroidView(
                modifier = Modifier
                    .size(51.dp, 32.dp)
                    .padding(start = 8.dp),
                factory = {
                    ToggleSwitch(it)
                },
                update = { v ->
                    v.setOn(defaultEnabled)
                    v.setOnClickListener {
                        val on = !v.isOn
                        v.setOn(on)
                        onToggle(on)
                    }
                }
            )
        }

        // Privacy Policy Link Button
        vendor.policyUrl?.takeIf { it.isNotBlank() }?.let { url ->
            TextButton(onClick = { openUrl(context, url) }
            ) {
                // The button appears only for a non-null, non-blank policyUrl. It opens the URL
                // through an ACTION_VIEW intent, and does nothing when no app can open it.
                Text(text = "Privacy Policy", fontSize = 15.sp)
            }
        }

        // Purposes List
        vendor.purposes.mapNotNull { id ->
            purposeItems.find { it.purposeId == id }
        }.takeIf { it.isNotEmpty() }?.let { purposeList ->
            SectionTitle("Purposes")
            // Ids with no matching Purpose are dropped, and the section is omitted if none match.
            // For example, purposes [1, 9] with only purpose 1 known gives a single bullet.
            purposeList.forEach {
                Text("• ${it.purposeName}", fontSize = 16.sp, modifier = Modifier.padding(top = 1.dp))
            }
        }



        // Features List
        vendor.features.takeIf { it.isNotEmpty() }?.let { feats ->
            SectionTitle("Features")
            feats.forEach { fid ->
                val name = featureNames[fid] ?: "Feature $fid"
                // An id missing from featureNames falls back to its number, so feature 4 shows as
                // "• Feature 4".
                Text(
                    text = "• ${name}",
                    modifier = Modifier.padding(top = 1.dp),
                    fontSize = 15.sp,
                    color = Color.Black,
                )
            }
        }

        // Special Features list with toggles
        vendor.specialFeatures.takeIf { it.isNotEmpty() }?.let { sfeats ->
            SectionTitle("Special features")
            // A special feature with no entry in specialFeatureStates starts switched off.
            sfeats.forEach { fid ->
                val enabled = specialFeatureStates[fid] ?: false
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The name is looked up first in specialFeatureNames, then in
                    // specialFeatureItems, and finally falls back to "Special Feature 5" for id 5.
                    val displayName = specialFeatureNames[fid]
                        ?: specialFeatureItems.find { it.featureId == fid }?.featureName
                        ?: "Special Feature $fid"
                    Text(displayName, fontSize = 15.sp, modifier = Modifier.weight(1f))
                    AndroidView(
                        factory = {
                            ToggleSwitch(it)
                        },
                        update = { v ->
                            v.setOn(enabled)
                            v.setOnClickListener {
                                val on = !v.isOn
                                v.setOn(on)
                                // This switch reports its change through onPurposeToggle, keyed by
                                // the special-feature id.
                                onPurposeToggle(fid, on)
                            }
                        },
                        modifier = Modifier.size(51.dp, 32.dp)
                    )
                }
            }
        }

        // Special purposes (no toggles), shown if the vendor declares any
        if (vendor.specialPurposes.isNotEmpty()) {
            SectionTitle("Special purposes")
            // These are fallback names for ids 1 to 3, used only when specialPurposeNames lacks
            // the id. The map is rebuilt on each recomposition.
            val defaultMap = mapOf(
                1 to "Ensure security, prevent fraud and debug",
                2 to "Technically deliver ads or content",
                3 to "Develop and improve services",
            )
            vendor.specialPurposes.forEach { fid ->
                val name = specialPurposeNames[fid] ?: defaultMap[fid] ?: "Special Purpose $fid"
                Text(
                    text = "• $name",
                    modifier = Modifier.padding(top = 1.dp),
                    fontSize = 15.sp,
                    color = Color.Black,
                )
            }
        }

        // Data retention
        vendor.dataRetention?.let { dr ->
            SectionTitle("Data Retention")
            // The standard retention line appears only when stdRetention is non-null.
            dr.stdRetention?.let { std ->
                Text(
                    text = "Standard: ${std} days",
                    fontSize = 15.sp,
                    color = Color.Black,
                )
            }
            if (dr.purposes.isNotEmpty()) {
                // Entries are joined with the default ", " separator, so purposes {1 to 30, 3 to
                // 90} render as "Per Purpose: 1: 30d, 3: 90d".
                val parts = dr.purposes.entries.joinToString { (p, d) -> "$p: ${d}d" }
                Text(
                    text = "Per Purpose: $parts",
                    fontSize = 15.sp,
                    color = Color.Gray,
                )
            }
            if (dr.specialPurposes.isNotEmpty()) {
                // This line is formatted the same way as the per-purpose line, but keyed by
                // special-purpose id.
                val parts = dr.specialPurposes.entries.joinToString { (p, d) -> "$p: ${d}d" }
                Text(
                    text = "Per Special Purpose: $parts",
                    fontSize = 15.sp,
                    color = Color.Gray,
                )
            }
        }

        // Data categories list
        vendor.dataDeclaration.takeIf { it.isNotEmpty() }?.let { cats ->
            SectionTitle("Data categories")
            cats.forEach { cid ->
                val name = dataCategoryNames[cid] ?: "Category $cid"
                // An unnamed category falls back to "Category <id>".
                Text(
                    text = "• ${name}",
                    modifier = Modifier.padding(top = 1.dp),
                    fontSize = 15.sp,
                    color = Color.Black,
                )
            }
        }

        // Device storage disclosure button
        vendor.deviceStorageDisclosureUrl?.takeIf { it.isNotBlank() }?.let { url ->
            SectionTitle("Device-storage disclosure")
            // The isDeleting guard stops a second coroutine from starting while one is still
            // running. deleteError is cleared first so that an earlier message disappears as soon
            // as the user retries.
            TextButton(
                onClick = {
                    if (!isDeleting.value) {
                        isDeleting.value = true
                        deleteError.value = null
                        // The coroutine runs in the caller's scope and receives the shared states,
                        // so it can report progress and errors back into them.
                        scope.launch { LoadDisclosureCoroutine(url, deletedState, isDeleting, deletionRequested, deleteError) }
                    }
                },
                content = { ViewDisclosureButtonLabel(isDeleting) }
            )
            // An error message is shown under the button whenever deleteError holds a value.
            deleteError.value?.let { msg ->
                Text(text = msg, fontSize = 14.sp, color = Color.Red, modifier = Modifier.padding(top = 2.dp))
            }
        }

        // Legitimate interests: docs button, master toggle and per-purpose toggles
        vendor.legitimateInterests.takeIf { it.isNotEmpty() }?.let { liIds ->
            SectionTitle("Legitimate interests")
            // The documentation button is shown whenever legitimateInterestUrl is non-null.
            legitimateInterestUrl?.let { docUrl ->
                TextButton(onClick = { openUrl(context, docUrl) },
                    content = { Text(text = "Legitimate interests doc") }
                )
            }

            // Master legitimate-interest toggle
            ToggleRow(
                "Legitimate Interest (Master)",
                Color(0xFF1976D2),
                masterInterestState.value
            ) { enabled ->
                ToggleLiMasterFunction(
                    vendor,
                    onMasterToggle,
                    masterInterestState,
                    purposeStates,
                    onPurposeInterestToggle
                )(enabled)
            }

            // Tapping this button toggles the caller-owned expanded flag, which shows or hides the
            // per-purpose legitimate-interest switches below.
            TextButton(onClick = { legitimateExpanded.value = !legitimateExpanded.value }, modifier = Modifier.padding(top = 4.dp),
                content = { ShowDetailsLabel(legitimateExpanded) }
            )

            if (legitimateExpanded.value) {
                Spacer(modifier = Modifier.height(4.dp))
                liIds.forEach { pid ->
                    val p = purposeItems.find { it.purposeId == pid }
                    // A purpose with no entry in purposeStates uses defaultPurposeState.
                    val checked = purposeStates.value[pid] ?: defaultPurposeState
                    Column(modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // If the id has no matching Purpose, the label falls back to "Purpose
                            // <id>".
                            Text(
                                text = p?.purposeName ?: "Purpose $pid",
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.weight(1f)
                            )
                            // Each per-purpose switch is reset to `checked` whenever `update`
                            // runs, and reinstalls its click listener each time.
                            AndroidView(
                                factory = { ToggleSwitch(it) },
                                update = { v ->
                                    v.setOn(checked)
                                    v.setOnClickListener {
                                        val on = !v.isOn
                                        v.setOn(on)

                                        // Update purpose states map
                                        val curr = purposeStates.value.toMutableMap()
                                        // Assigning a new map, rather than editing the old one, is
                                        // what lets the MutableState register the change and
                                        // recompose.
                                        curr[pid] = on
                                        purposeStates.value = curr

                                        // Update master: on if any purpose on, off if all off
                                        val anyOn = liIds.any { purposeStates.value[it] ?: defaultPurposeState }
                                        if (anyOn != masterInterestState.value) {
                                            // onMasterToggle fires only when the master value
                                            // actually changes. For example, with states {2:
                                            // false, 7: true}, switching 7 off gives anyOn false.
                                            // If the master was true, onMasterToggle(false) is
                                            // called once.
                                            onMasterToggle(anyOn)
                                        }
                                        // The master state is written before the per-purpose
                                        // callback, so the master already reflects the change when
                                        // onPurposeInterestToggle runs.
                                        masterInterestState.value = anyOn
                                        onPurposeInterestToggle(pid, on)
                                    }
                                },
                                modifier = Modifier.size(51.dp, 32.dp)
                            )
                        }
                        // The description is shown under the name only when it is non-null and
                        // non-blank.
                        p?.purposeDescription?.takeIf { it.isNotBlank() }?.let { desc ->
                            Text(desc, fontSize = 13.sp, color = Color.Gray, modifier = Modifier.padding(top = 2.dp))
                        }
                    }
                }
            }
        }

        // This spacer adds bottom room after the last section, so the final item does not sit
        // flush against the scroll end.
        Spacer(modifier = Modifier.height(8.dp))
    }
}
