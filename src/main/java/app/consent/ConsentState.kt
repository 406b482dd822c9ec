package app.consent

/**
 * All consent toggle state.
 */
data class ConsentState(
    val purposeConsentToggles: MutableMap<Int, Boolean>,
    val purposeLiMasterToggles: MutableMap<Int, Boolean>,
    val vendorConsentToggles: MutableMap<Int, Boolean>,
    val vendorLiMasterToggles: MutableMap<Int, Boolean>,
    val vendorLiPurposeToggles: MutableMap<Int, MutableMap<Int, Boolean>>,
    val purposeLiVendorToggles: MutableMap<Int, MutableMap<Int, Boolean>>,
    val sfMasterToggles: MutableMap<Int, Boolean>,
    val vendorSfToggles: MutableMap<Int, MutableMap<Int, Boolean>>,
    val strictPublisherRestrictions: Boolean = false,
    var analyticsStorageGranted: Boolean = false,
)
