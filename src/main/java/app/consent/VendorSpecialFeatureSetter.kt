/*
 * Adapts a three-argument function call into setVendorSpecialFeature, forwarding each argument
 * unchanged together with the held MutableState.
 */
package app.consent

import androidx.compose.runtime.MutableState

internal class VendorSpecialFeatureSetter(private val state: MutableState<ConsentState>) : (Int, Int, Boolean) -> Unit {
    override
    fun invoke(vendorIndex: Int, specialFeatureIndex: Int, enabled: Boolean) =
        setVendorSpecialFeature(state, vendorIndex, specialFeatureIndex, enabled)
}
