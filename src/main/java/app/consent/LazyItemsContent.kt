/*
 * Renders the purpose card for one lazy-list index: it counts selected vendors tied to the
 * purpose, picks which toggle map drives the switch, and remembers toggle and select handlers, the
 * latter sharing the selected-purpose and dialog state holders.
 */
package app.consent

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class LazyItemsContent(
    private val items: List<PurposeModel>,
    private val consentState: ConsentState,
    private val onPurposeChanged: (Int, Boolean) -> Unit,
    private val onVendorChanged: (Int, Boolean) -> Unit,
    private val selectedIds: List<String>,
    private val selectedPurpose: MutableState<PurposeModel?>,
    private val showDialog: MutableState<Boolean>
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // index must fall within items, otherwise the list lookup throws.
        val purpose = items[index]

        val standardCount = vendorsWithPurpose(selectedIds, purpose.purposeId).size
        val liCount = vendorsWithLegitimateInterest(selectedIds, purpose.purposeId).size
        // Purposes without standard vendors but with LI vendors use the LI toggle map
        val isLiOnly = standardCount == 0 && liCount > 0

        // The remember keys mean the handler is rebuilt only when the LI mode, callbacks or
        // purpose change, so recomposition keeps the same instance.
        val onToggle = remember(isLiOnly, onPurposeChanged, purpose, onVendorChanged) {
            ToggleChoiceHandler(isLiOnly, onPurposeChanged, purpose, onVendorChanged)
        }
        val onSelect = remember(purpose) {
            SelectItemAction(purpose, selectedPurpose, showDialog)
        }

        VendorConsentSection(
            summary = purpose,
            switchChecked = if (isLiOnly) consentState.purposeLiMasterToggles[purpose.purposeId] == true
            else consentState.purposeConsentToggles[purpose.purposeId] == true,
            onSwitchChanged = onToggle::invoke,
            consentVendorCount = standardCount,
            liVendorCount = liCount,
            onButtonClick = onSelect::invoke,
            showSwitch = standardCount > 0 || liCount > 0,
            showLegitimateInterest = isLiOnly
        )
    }

    // The selected vendors whose consent or legitimate-interest purposes hold purposeId.
    private fun vendorsWithPurpose(ids: List<String>, purposeId: Int) =
        com.cyrodor.cmp.CyroDorCMP.filteredVendors.filter { it.id.toString() in ids && purposeId in it.purposes }

    private fun vendorsWithLegitimateInterest(ids: List<String>, purposeId: Int) =
        com.cyrodor.cmp.CyroDorCMP.filteredVendors.filter { it.id.toString() in ids && purposeId in it.legitimateInterests }
}
