/*
 * Renders one of two consent pages inside a pager and turns each toggle event into a write on a
 * shared MutableState holding ConsentState. renderPage picks the screen by page index and hands it
 * lambdas that call the companion setters with the lists and state captured at construction. Each
 * setter mutates the maps held by state.value in place and keeps the two cross-indexed LI maps and
 * the master toggles in step. Each setter then reassigns state.value with a copy, so all the
 * mutations made before that step are published together.
 */
package app.consent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Surface
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import com.google.accompanist.pager.PagerScope

/**
 * Every callback built in renderPage captures this same state instance, so toggles on either page
 * write into one shared ConsentState.
 */
class ConsentPageContent(
    private val vendors: List<PurposeModel>,
    private val purposes: List<VendorModel>,
    private val features: List<SpecialFeatureModel>,
    private val state: MutableState<ConsentState>
) {
    /**
     * Only page indexes 0 and 1 produce content; any other index falls through the when and emits
     * nothing for that pager slot.
     */
    @Composable
    fun renderPage(pagerScope: PagerScope, page: Int) {
        when (page) {
            // Page 0 reads state.value and its analyticsStorageGranted flag at composition time,
            // and each lambda routes one kind of toggle to its matching companion setter.
            0 -> {
                renderConsentScreen(
                    vendors,
                    purposes,
                    features,
                    state.value,
                    state.value.analyticsStorageGranted,
                    onVendorConsentToggle = { vendorId: Int, granted: Boolean ->
                        setVendorConsent(
                            state,
                            vendorId,
                            granted
                        )
                    },
                    onPurposeConsentToggle = { purposeId: Int, granted: Boolean ->
                        setPurposeConsent(
                            purposes,
                            state,
                            purposeId,
                            granted
                        )
                    },
                    onLiToggle = { analyticsStorageGranted: Boolean ->
                        setLegitimateInterests(
                            state,
                            analyticsStorageGranted
                        )
                    },
                    onFeatureConsentToggle = { featureId: Int, granted: Boolean ->
                        setSpecialFeatureConsent(
                            state,
                            featureId,
                            granted
                        )
                    },
                    onPurposeVendorToggle = { purposeId: Int, vendorId: Int, granted: Boolean ->
                        setPurposeVendorConsent(
                            state,
                            purposeId, vendorId, granted
                        )
                    },
                    onMasterSpecialFeatureToggle = MasterSpecialFeatureSetter(state),
                    VendorSpecialFeatureSetter(state)
                )
            }

            // Page 1 wires the vendor list; its master vendor toggle fans out through
            // setVendorPurposeLinks to every purpose in that vendor's legitimateInterests.
            1 -> {

                renderVendorList(
                    purposes,
                    vendors,
                    consentState = state.value,
                    onVendorConsentToggle = { id, granted -> setVendorConsent(state, id, granted) },
                    onVendorLiMasterToggle = { vendorId: Int, granted: Boolean ->
                        setVendorPurposeLinks(
                            purposes,
                            state,
                            vendorId,
                            granted
                        )
                    },
                    onVendorLiPurposeToggle = { vendorId, purposeId, isChecked ->
                        setVendorPurposeConsent(
                            state,
                            vendorId,
                            purposeId,
                            isChecked
                        )
                    },
                    onSpecialFeatureMasterToggle = MasterSpecialFeatureToggle(state),
                    onVendorSpecialFeatureToggle = VendorSpecialFeatureSetter(state)
                )
            }
        }
    }

    companion object {
        /**
         * Returns false for a null map and for an empty one, so an id with no recorded links reads
         * as not granted; for example {3=false, 7=true} gives true.
         */
        private fun anyTrue(map: Map<Int, Boolean>?): Boolean {
            // Return true if any entry has a true value
            return map?.values?.any { it } ?: false
        }

        /**
         * Writes only the vendor consent map; unlike the LI setters it touches no master or
         * cross-indexed entries.
         */
        private fun setVendorConsent(
            state: MutableState<ConsentState>,
            vendorId: Int,
            granted: Boolean
        ) {
            // Update vendor consent toggle
            state.value.vendorConsentToggles[vendorId] = granted
            // Trigger recomposition
            state.value = state.value.copy()
        }

        /**
         * Sets the purpose master toggle straight from the event, then, for each entry of purposes
         * whose legitimateInterests contains purposeId, writes granted into both LI maps. For
         * example, purposeId 2 and an entry with id 5 and legitimateInterests [1, 2] set
         * vendorLiPurposeToggles[5][2] and purposeLiVendorToggles[2][5]; entries without 2 are
         * left unchanged.
         */
        private fun setPurposeConsent(
            purposes: List<VendorModel>,
            state: MutableState<ConsentState>,
            purposeId: Int,
            granted: Boolean
        ) {
            // Update purpose LI master toggle
            state.value.purposeLiMasterToggles[purposeId] = granted
            // Update child vendor LI/purpose toggles
            purposes.forEach { vendor ->
                if (vendor.legitimateInterests.contains(purposeId)) {
                    // getOrPut creates the inner map the first time an id is seen, so the write
                    // never lands on a missing map; the mirrored write below keeps both indexes
                    // agreeing.
                    state.value.vendorLiPurposeToggles.getOrPut(vendor.id) { mutableMapOf() }[purposeId] =
                        granted
                    state.value.purposeLiVendorToggles.getOrPut(purposeId) { mutableMapOf() }[vendor.id] =
                        granted
                }
            }
            // Trigger recomposition
            state.value = state.value.copy()
        }

        /**
         * The analytics storage flag is a single Boolean on ConsentState rather than a per-id map,
         * so this toggle has no child entries to update.
         */
        private fun setLegitimateInterests(state: MutableState<ConsentState>, granted: Boolean) {
            // Update analytics storage toggle
            state.value.analyticsStorageGranted = granted
            // Trigger recomposition
            state.value = state.value.copy()
        }

        private fun setSpecialFeatureConsent(
            state: MutableState<ConsentState>,
            featureId: Int, granted: Boolean
        ) {
            // Update special feature consent toggle
            state.value.sfMasterToggles[featureId] = granted
            // Trigger recomposition
            state.value = state.value.copy()
        }

        private fun setPurposeVendorConsent(
            state: MutableState<ConsentState>,
            purposeId: Int, vendorId: Int, granted: Boolean
        ) {
            // Update purpose LI vendor toggle
            state.value.vendorLiPurposeToggles.getOrPut(vendorId) { mutableMapOf() }[purposeId] =
                granted
            state.value.purposeLiVendorToggles.getOrPut(purposeId) { mutableMapOf() }[vendorId] =
                granted
            // Update the purpose LI master toggle if any linked entry is granted
            state.value.purposeLiMasterToggles[purposeId] =
                anyTrue(state.value.purposeLiVendorToggles[purposeId])
            // Trigger recomposition
            state.value = state.value.copy()
        }

        /**
         * Writes the same specialFeatureToggles map as setSpecialFeatureConsent, so feature
         * toggles from page 0 and page 1 share one value per feature id.
         */
        private fun setFeatureConsent(
            state: MutableState<ConsentState>,
            featureId: Int,
            granted: Boolean
        ) {
            // Update feature consent toggle
            state.value.sfMasterToggles[featureId] = granted
            // Trigger recomposition
            state.value = state.value.copy()
        }

        /**
         * Sets the vendor master toggle, then looks up the vendor by id in purposes; if no entry
         * matches, only the master toggle changes.
         */
        private fun setVendorPurposeLinks(
            purposes: List<VendorModel>,
            state: MutableState<ConsentState>,
            vendorId: Int,
            granted: Boolean
        ) {
            // Update vendor LI master toggle
            state.value.vendorLiMasterToggles[vendorId] = granted
            // Update vendor LI/purpose links
            val vendor = purposes.find { it.id == vendorId }
            // For each id in the vendor's legitimateInterests, both maps get granted, and that
            // purpose's master is recomputed over all of its vendors rather than copied. Switching
            // one vendor off therefore leaves the purpose on while another vendor is still
            // granted: with purposeLiVendorToggles[4] = {5=true, 9=true}, turning vendor 5 off
            // gives {5=false, 9=true} and master 4 stays true.
            vendor?.legitimateInterests?.let { sfIds ->
                for (sfId in sfIds) {
                    state.value.vendorLiPurposeToggles.getOrPut(vendorId) { mutableMapOf() }[sfId] =
                        granted
                    state.value.purposeLiVendorToggles.getOrPut(sfId) { mutableMapOf() }[vendorId] =
                        granted
                    // Update purpose LI master toggle if any vendor is granted
                    state.value.purposeLiMasterToggles[sfId] =
                        anyTrue(state.value.purposeLiVendorToggles[sfId])
                }
            }
            // Trigger recomposition
            state.value = state.value.copy()
        }

        /**
         * Writes one vendor/purpose cell into both maps, then recomputes both masters from the
         * updated rows. If vendor 4 had {1=true, 2=false} and purpose 1 is unchecked,
         * vendorLiMasterToggles[4] becomes false, while purpose 1's master stays true only if
         * another vendor under it is still checked.
         */
        private fun setVendorPurposeConsent(
            state: MutableState<ConsentState>,
            vendorId: Int,
            purposeId: Int,
            isChecked: Boolean
        ) {
            // Update vendor LI purpose toggle
            state.value.vendorLiPurposeToggles.getOrPut(vendorId) { mutableMapOf() }[purposeId] =
                isChecked
            state.value.purposeLiVendorToggles.getOrPut(purposeId) { mutableMapOf() }[vendorId] =
                isChecked
            // Update vendor LI master toggle if any purpose is granted
            state.value.vendorLiMasterToggles[vendorId] =
                anyTrue(state.value.vendorLiPurposeToggles[vendorId])
            // Update purpose LI master toggle if any vendor is granted
            state.value.purposeLiMasterToggles[purposeId] =
                anyTrue(state.value.purposeLiVendorToggles[purposeId])
            // Trigger recomposition
            state.value = state.value.copy()
        }
    }
}

/**
 * Page 0: the analytics row, one row per purpose with its consent and LI vendor counts, and the
 * special-feature masters. A purpose's consent switch writes purposeConsentToggles in place; its
 * vendor link opens that purpose's detail panel, whose LI switches go through the callbacks.
 */
@Composable
private fun renderConsentScreen(
    purposes: List<PurposeModel>,
    vendors: List<VendorModel>,
    features: List<SpecialFeatureModel>,
    consentState: ConsentState,
    analyticsGranted: Boolean,
    onVendorConsentToggle: (Int, Boolean) -> Unit,
    onPurposeConsentToggle: (Int, Boolean) -> Unit,
    onLiToggle: (Boolean) -> Unit,
    onFeatureConsentToggle: (Int, Boolean) -> Unit,
    onPurposeVendorToggle: (Int, Int, Boolean) -> Unit,
    onMasterSpecialFeatureToggle: (Int, Boolean) -> Unit,
    onVendorSpecialFeatureToggle: (Int, Int, Boolean) -> Unit
) {
    val openPurpose = remember { mutableStateOf<PurposeModel?>(null) }
    LazyColumn(Modifier.fillMaxSize()) {
        item { AnalyticsConsentSection(analyticsGranted, onLiToggle, vendors.size) {} }
        items(purposes) { purpose ->
            val consentCount = vendors.count { purpose.purposeId in it.purposes }
            val liCount = vendors.count { purpose.purposeId in it.legitimateInterests }
            VendorConsentSection(
                purpose, consentCount, liCount, { openPurpose.value = purpose },
                showSwitch = consentCount > 0,
                showLegitimateInterest = liCount > 0,
                switchChecked = consentState.purposeConsentToggles[purpose.purposeId] == true,
                onSwitchChanged = { consentState.purposeConsentToggles[purpose.purposeId] = it }
            )
        }
        item { SpecialFeaturesSection(features, consentState.sfMasterToggles, onMasterSpecialFeatureToggle).Content() }
    }
    val purpose = openPurpose.value ?: return
    val id = purpose.purposeId
    val liStates = remember(purpose) { mutableStateOf<Map<Int, Boolean>>(consentState.purposeLiVendorToggles[id].orEmpty().toMap()) }
    Dialog(onDismissRequest = { openPurpose.value = null }) {
        Surface {
            VendorListContent(
                purpose, emptyList(), vendors.filter { id in it.purposes },
                consentState.purposeConsentToggles[id] == true, { consentState.purposeConsentToggles[id] = it },
                vendors.filter { id in it.legitimateInterests }, consentState.purposeLiMasterToggles[id] == true,
                { openPurpose.value = null }, { onPurposeConsentToggle(id, it) }, liStates,
                { vendorId, on -> onPurposeVendorToggle(id, vendorId, on) }
            ).render()
        }
    }
}
