/*
 * Renders a scrollable list of vendor consent cards and, when a card's details are requested, a
 * detail dialog for that vendor. renderVendorList owns the selected-vendor state.
 * populateVendorItems fills the LazyColumn with renderVendorRow cards, and a card's details tap
 * sets that state. Dismissing the dialog clears it. Toggle values are read from ConsentState and
 * reported upward through the callbacks, which the notify helpers bind to the selected vendor's
 * id; nothing here writes ConsentState itself.
 */
package app.consent

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.cyrodor.cmp.CyroDorCMP

/**
 * vendorFeature defaults to empty and, like the name maps below, is only forwarded to the detail
 * dialog.
 */
@Composable
internal fun renderVendorList(
    vendors: List<VendorModel>,
    purposes: List<PurposeModel>,
    vendorFeature: List<String> = emptyList(),
    consentState: ConsentState,
    onVendorConsentToggle: (Int, Boolean) -> Unit,
    onVendorLiMasterToggle: (Int, Boolean) -> Unit,
    onVendorLiPurposeToggle: (Int, Int, Boolean) -> Unit,
    onSpecialFeatureMasterToggle: (Int, Boolean) -> Unit,
    onVendorSpecialFeatureToggle: (Int, Int, Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // remember has no keys, so each name map is built once for the life of this composition and
    // later changes to gvlJson are not picked up; a missing gvlJson or section yields an empty
    // map.
    val featuresMap = remember { CyroDorCMP.gvlJson?.optJSONObject("features")?.let { CyroDorCMP.parseIdKeyedNames(it) } ?: emptyMap() }
    val specialFeaturesMap = remember { CyroDorCMP.gvlJson?.optJSONObject("specialFeatures")?.let { CyroDorCMP.parseIdKeyedNames(it) } ?: emptyMap() }
    val specialPurposesMap = remember { CyroDorCMP.gvlJson?.optJSONObject("specialPurposes")?.let { CyroDorCMP.parseIdKeyedNames(it) } ?: emptyMap() }
    val dataCategoriesMap = remember { CyroDorCMP.gvlJson?.optJSONObject("dataCategories")?.let { CyroDorCMP.parseIdKeyedNames(it) } ?: emptyMap() }

    // Null means no dialog is shown; a card's details tap stores its vendor and dismissing resets
    // it to null.
    val selectedVendor = remember { mutableStateOf<VendorModel?>(null) }
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 2.dp, vertical = 12.dp)
    ) {
        populateVendorItems(vendors, consentState, onVendorConsentToggle, selectedVendor, this)
    }

    if (selectedVendor.value != null) {
        val vendor = selectedVendor.value!!
        // Rebuilt on every recomposition with one entry per legitimate-interest purpose id,
        // defaulting to false. For example, legitimateInterests [2, 7] with stored toggles {2:
        // true} gives {2: true, 7: false}.
        val liPurposeState = vendor.legitimateInterests.associateWith { p ->
            consentState.vendorLiPurposeToggles[vendor.id]?.get(p) ?: false
        }.toMutableMap()
        // A vendor with no stored entries reads as not consented, legitimate interest off and no
        // special-feature states.
        val isConsented = consentState.vendorConsentToggles[vendor.id] ?: false
        val isLegitimateInterest = consentState.vendorLiMasterToggles[vendor.id] ?: false
        val sfStates = consentState.vendorSfToggles[vendor.id] ?: emptyMap()

        VendorDetailDialog(
            show = true,
            vendor = vendor,
            purposes = purposes,
            features = featuresMap,
            specialFeatures = specialFeaturesMap,
            specialPurposes = specialPurposesMap,
            dataCategories = dataCategoriesMap,
            vendorFeature = vendorFeature,
            isConsented = isConsented,
            isLegitimateInterest = isLegitimateInterest,
            liPurposeStates = liPurposeState,
            sfStates = sfStates,
            onConsentChanged = { checked -> notifyVendorConsentChanged(onVendorConsentToggle, vendor, checked) },
            onLiMasterChanged = { checked -> notifyVendorLiChanged(onVendorLiMasterToggle, vendor, checked) },
            onLiPurposeChanged = { idx, checked -> notifyVendorLiPurposeChanged(onVendorLiPurposeToggle, vendor, idx, checked) },
            onSpecialFeatureMasterToggle = onSpecialFeatureMasterToggle,
            onSpecialFeatureChanged = { spId, isOn ->
                notifyVendorSpecialFeatureChanged(onVendorSpecialFeatureToggle, vendor, spId, isOn)
            },
            onDismiss = { clearVendorSelection(selectedVendor) }
        )
    }
}

@Composable
internal fun renderVendorRow(
    vendor: VendorModel,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onVendorDetails: () -> Unit
) {
    val context = LocalContext.current
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 6.dp),
        shape = RoundedCornerShape(14.dp),
        elevation = 4.dp
    ) {
        // The whole vendor model goes in as the info; row taps open details and the toggle
        // reports through onCheckedChange.
        PrivacyPolicyRow(
            info = vendor,
            onClick = onVendorDetails,
            context = context,
            expanded = checked,
            onChange = onCheckedChange
        ).Content()
    }
}

@Composable
internal fun renderToggleSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // The factory runs once per view, so the initial on value comes from the first checked; the
    // update lambda reapplies checked on later recompositions.
    AndroidView(
        factory = { context ->
            ToggleSwitch(context).apply {
                on = checked
                // A click flips the view's own state at once and reports the new value, but the
                // next update sets it back to whatever checked the caller supplies.
                setOnClickListener {
                    on = !on
                    onCheckedChange(on)
                }
            }
        },
        update = { switch -> switch.on = checked },
        modifier = Modifier.size(width = 51.dp, height = 32.dp)
    )
}

private fun populateVendorItems(
    vendors: List<VendorModel>,
    consentState: ConsentState,
    onVendorConsentToggle: (Int, Boolean) -> Unit,
    selectedVendor: MutableState<VendorModel?>,
    scope: LazyListScope
) {
    // Each card's callbacks capture its own vendor; checked defaults to false when the vendor has
    // no stored consent entry.
    scope.items(vendors) { vendor ->
        renderVendorRow(
            vendor = vendor,
            checked = consentState.vendorConsentToggles[vendor.id] ?: false,
            onCheckedChange = { checked -> onVendorConsentToggle(vendor.id, checked) },
            onVendorDetails = { selectedVendor.value = vendor }
        )
    }
}

private fun notifyVendorConsentChanged(fn: (Int, Boolean) -> Unit, v: VendorModel, checked: Boolean) {
    fn(v.id, checked)
}

private fun notifyVendorLiChanged(fn: (Int, Boolean) -> Unit, v: VendorModel, checked: Boolean) {
    fn(v.id, checked)
}

private fun notifyVendorLiPurposeChanged(fn: (Int, Int, Boolean) -> Unit, v: VendorModel, idx: Int, checked: Boolean) {
    fn(v.id, idx, checked)
}

private fun notifyVendorSpecialFeatureChanged(fn: (Int, Int, Boolean) -> Unit, v: VendorModel, spId: Int, isOn: Boolean) {
    // The special-feature id is passed first and the vendor id second, the reverse of the other
    // helpers.
    fn(spId, v.id, isOn)
}

private fun clearVendorSelection(selectedVendor: MutableState<VendorModel?>) {
    selectedVendor.value = null
}
