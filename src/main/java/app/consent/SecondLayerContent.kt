/*
 * Hosts the consent sheet in the second-layer activity and maps its three outcomes to CyroDorCMP
 * calls that end by finishing the activity. Save stores a copy of the new state, then passes only
 * the purpose and vendor IDs toggled on, plus the analytics flag, and finishes in the callback;
 * accept and reject all go through CyroDorCMP's selections before finishing.
 */
package app.consent

import androidx.compose.runtime.Composable
import com.cyrodor.cmp.CyroDorCMP
import com.cyrodor.cmp.ui.SecondLayerActivity

class SecondLayerContent(
    private val settings: BrandingConfig,
    private val enabledPurposes: List<PurposeModel>,
    private val enabledVendors: List<VendorModel>,
    private val enabledFeatures: List<SpecialFeatureModel>,
    private val state: ConsentState,
    private val activity: SecondLayerActivity
) {
    @Composable
    fun Content() {
        ConsentSheet(
            brandingConfig = settings,
            purposes = enabledPurposes,
            vendors = enabledVendors,
            features = enabledFeatures,
            consentState = state,
            onAcceptAll = { CyroDorCMP.acceptAllSelections(activity) { finishAfterSave(activity) } },
            onSave = { newState -> saveChoices(activity, newState) },
            onRejectAll = { rejectAllAndFinish(activity) }
        )
    }

    companion object {
        private fun finishAfterDismiss(activity: SecondLayerActivity) {
            activity.finish()
        }

        private fun finishWhenLaidOut(activity: SecondLayerActivity) {
            CyroDorCMP.postWhenLaidOut(activity) {
                finishAfterCancel(activity)
            }
        }

        private fun finishAfterCancel(activity: SecondLayerActivity) {
            activity.finish()
        }

        private fun finishAfterSave(activity: SecondLayerActivity) {
            activity.finish()
        }

        private fun saveChoices(activity: SecondLayerActivity, newState: ConsentState) {
            CyroDorCMP.consentState = newState.copy()
            // Example: purposeConsentToggles {a=true, b=false} sends only [a]; false entries are
            // dropped, not sent as refusals.
            CyroDorCMP.applyCustomSelections(
                activity,
                newState.purposeConsentToggles.filterValues { it }.keys.toList(),
                newState.vendorConsentToggles.filterValues { it }.keys.toList(),
                newState.analyticsStorageGranted
            ) {
                finishAfterSave(activity)
            }
        }

        private fun rejectAllAndFinish(activity: SecondLayerActivity) {
            // Finishing happens only in the callback, so the activity stays open until
            // rejectAllSelections invokes it.
            CyroDorCMP.rejectAllSelections(activity) {
                finishAfterDismiss(activity)
            }
        }
    }
}
