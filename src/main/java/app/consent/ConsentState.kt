package app.consent

import androidx.compose.runtime.MutableState

/**
 * All consent toggle state.
 */
data class ConsentState(
    val purposeConsentToggle: Map<Int, MutableState<Boolean>>,
    val purposeLiMasterToggle: Map<Int, MutableState<Boolean>>,
    val vendorConsentToggle: Map<Int, MutableState<Boolean>>,
    val vendorLiMasterToggle: Map<Int, MutableState<Boolean>>,
    val vendorLiPurposeToggle: LinkedHashMap<Int, MutableState<Boolean>>,
    val purposeLiVendorToggle: LinkedHashMap<Int, MutableState<Boolean>>,
    val sfMasterToggle: Map<Int, MutableState<Boolean>>,
    val vendorSfToggle: LinkedHashMap<Int, MutableState<Boolean>>,
    var analyticsStorageGranted: Boolean,
)
