/*
 * Renders the vendor row at a lazy list index, taking its checked flag from consentState and
 * wrapping the toggle and row-select callbacks for that vendor.
 */
package app.consent

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ConsentItemsContent(
    private val items: List<VendorModel>,
    private val consentState: ConsentState,
    private val onItemToggle: (Int, Boolean) -> Unit,
    private val selectedVendor: MutableState<VendorModel?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val vendor = items[index]
        // A vendor with no entry in the map is shown unchecked.
        val isChecked = consentState.vendorConsentToggles[vendor.id] ?: false
        renderVendorRow(
            vendor = vendor,
            checked = isChecked,
            onCheckedChange = BooleanChoiceHandler(onItemToggle, vendor)::invoke,
            onVendorDetails = SelectVendorAction(vendor, selectedVendor)::invoke
        )
    }
}
