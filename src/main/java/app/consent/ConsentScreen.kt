/*
 * Shows the consent sheet and turns each of its three outcomes into a single action sent through
 * onConfirm. After sending it, the sheet is hidden by setting isVisible to false.
 */
package app.consent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.cyrodor.cmp.CyroDorCMP

@Composable
fun ConsentScreen(state: BrandingConfig, purposes: List<PurposeModel>, vendors: List<VendorModel>, consentState: ConsentState, onConfirm: (ConsentAction) -> Unit, isVisible: MutableState<Boolean>) { ConsentSheet(brandingConfig = state, purposes = purposes, vendors = vendors, features = CyroDorCMP.filteredSpecialFeatures, consentState = consentState, onAcceptAll = { dismiss(onConfirm, isVisible) }, onSave = { newState -> saveConsent(onConfirm, isVisible, newState) }, onRejectAll = { rejectAll(onConfirm, isVisible) }) }

private fun dismiss(onConfirm: (ConsentAction) -> Unit, isVisible: MutableState<Boolean>) {
    onConfirm(AcceptAllAction.instance); isVisible.value = false
}

/**
 * Purpose ids are the keys switched on in the consent toggles, followed by those switched on in
 * the legitimate-interest master toggles, with no deduplication. For example, consent {1:on,
 * 2:off} and master {2:on, 3:on} give [1, 2, 3], and vendors {5:on, 6:off} give [5].
 */
private fun saveConsent(onConfirm: (ConsentAction) -> Unit, isVisible: MutableState<Boolean>, newState: ConsentState) {
    val purposeIds = mutableListOf<Int>().apply {
        addAll(newState.purposeConsentToggles.filter { it.value }.keys)
        addAll(newState.purposeLiMasterToggles.filter { it.value }.keys)
    }
    val vendorIds = newState.vendorConsentToggles.filter { it.value }.keys
    onConfirm(CustomizeAction(purposeIds.map { it.toString() }, vendorIds.map { it.toString() }, newState.analyticsStorageGranted))
    isVisible.value = false
}

private fun rejectAll(onConfirm: (ConsentAction) -> Unit, isVisible: MutableState<Boolean>) {
    onConfirm(RejectAllAction.instance); isVisible.value = false
}
