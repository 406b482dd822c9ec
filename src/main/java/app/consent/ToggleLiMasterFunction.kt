/*
 * Builds the handler for a vendor's legitimate-interest master switch, which sets each listed
 * interest in the map to the same value.
 */
package app.consent

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal fun ToggleLiMasterFunction(vendor: VendorModel, onToggle: (Boolean) -> Unit, masterState: MutableState<Boolean>, consentMap: State<MutableMap<Int, Boolean>>, onConsentChanged: (Int, Boolean) -> Unit): (Boolean) -> Unit {
    return fun(enabled: Boolean) {
        masterState.value = enabled
        vendor.legitimateInterests.forEach { consentMap.value[(it)] = enabled }
        onToggle(enabled)
        // Reports every entry in the map, not only this vendor's interests, after onToggle has
        // run.
        consentMap.value.forEach { onConsentChanged(it.key, it.value) }
    }
}
