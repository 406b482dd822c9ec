/*
 * Shows the consent sheet and turns each of its three outcomes into a single action sent through
 * onConfirm. After sending it, the sheet is hidden by setting isVisible to false.
 */
package app.consent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.cyrodor.cmp.CyroDorCMP
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState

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

/*
 * Renders a consent dialog as a Compose column: an optional brand logo, a tab row above a
 * horizontal pager of consent pages, and a bottom row of save, accept-all and reject-all buttons.
 * Each pager page reads the shared consentState, and the button handlers in the companion write to
 * it. Accept-all and reject-all change the toggle maps inside the current ConsentState, reassign
 * the state, then invoke their callback. Save hands copies to CyroDorCMP and to onSave without
 * changing any toggles.
 */
private const val SAVE_BUTTON_LABEL = "Save"
private const val ACCEPT_ALL_BUTTON_LABEL = "Accept All"
private const val REJECT_ALL_BUTTON_LABEL = "Reject All"

/**
 * Content itself never assigns selectedTab or scrolls pagerState; it only reads them or hands them
 * on to the tab and pager composables.
 */
internal class ConsentSheetContent(
    val brandConfig: BrandingConfig,
    val tabs: List<String>,
    val pagerState: PagerState,
    val selectedTab: MutableState<Int>,
    val categories: List<PurposeModel>,
    val vendors: List<VendorModel>,
    val features: List<SpecialFeatureModel>,
    val consentState: MutableState<ConsentState>,
    val buttonColor: Color,
    val onSave: (ConsentState) -> Unit,
    val onAcceptAll: () -> Unit,
    val onRejectAll: () -> Unit
) {
    /**
     * Reading selectedTab.value for the TabRow makes this composable recompose whenever the
     * selected tab index changes.
     */
    @Composable
    fun Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // Blank or whitespace-only URLs become null, so a value such as "  " skips the Image
            // entirely instead of trying to load it.
            val logoUrl = brandConfig.logoUrl?.takeIf {
                it.isNotBlank()
            }

            // A fixed 16 dp gap sits above the logo, or directly above the tabs when there is no
            // logo.
            VerticalSpacerHelper.addVerticalSpacer(
                16f,
                Modifier
            )

            if (logoUrl != null) {
                // The 8 dp bottom padding comes after size(56.dp), so it sits inside the 56 dp box
                // and shrinks the drawn image rather than adding space below it.
                Image(
                    painter = rememberAsyncImagePainter(model = logoUrl),
                    contentDescription = "Logo",
                    modifier = Modifier
                        .size(56.dp)
                        .align(Alignment.CenterHorizontally)
                        .padding(bottom = 8.dp)
                )
            }

            // The indicator lambda ignores the tabPositions it receives and draws only from
            // selectedTab through TabIndicatorContent, and the tab buttons come from TabRowContent
            // using the same state.
            TabRow(
                selectedTabIndex = selectedTab.value,

                backgroundColor = Color(0xFF2196F3),

                indicator = { tabPositions ->
                    TabIndicatorContent(
                        tabPositions, selectedTab
                    )
                },
                tabs = {
                    TabRowContent(
                        tabs,
                        selectedTab
                    ).render(currentComposer, 0)
                }
            )

            // There is one page per tab title, so an empty tabs list gives a pager with no pages.
            // Because of weight(1f), the pager takes whatever height is left after the other
            // children of the column are measured.
            HorizontalPager(
                count = tabs.size,
                modifier = Modifier
                    .weight(1f)  // ✅ Push buttons to bottom
                    .fillMaxWidth(),  // ✅ Full width
                state = pagerState
            ) { page ->
                ConsentPageContent(
                    categories,
                    vendors,
                    features,
                    consentState
                ).renderPage(
                    this,
                    page
                )
            }

            Divider(
                modifier = Modifier.padding(top = 8.dp),
                color = Color(0xFFEEEEEE),
                thickness = 1.dp
            )

            // navigationBarsPadding keeps the buttons clear of the system navigation bar, and
            // spacedBy puts 10 dp between them. Each button has weight(1f), so the three split the
            // remaining width equally.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(
                    10.dp,
                    Alignment.CenterHorizontally
                ),
                verticalAlignment = Alignment.Top
            ) {

                // Save passes on the toggles exactly as the user left them, unlike the other two
                // buttons, which overwrite them first; it is also the only button given an
                // explicit 2 dp elevation.
                Button(
                    onClick = {
                        saveConsent(
                            onSave = onSave,
                            consentState = consentState
                        )
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(50.dp),
                    colors = ButtonDefaults.buttonColors(backgroundColor = buttonColor),
                    elevation = ButtonDefaults.elevation(defaultElevation = 2.dp)
                ) {
                    Text(
                        text = SAVE_BUTTON_LABEL,
                        color = Color.White,
                        style = TextHelper.getExtraBoldText(
                            fontSize = 12.sp
                        ).copy(
                            letterSpacing = 0.4.sp
                        )
                    )
                }

                // Accept-all receives all three lists so it can set entries for every listed
                // purpose, vendor and feature before calling onAcceptAll.
                Button(
                    onClick = {
                        acceptAll(
                            onAccept = onAcceptAll,
                            purposes = categories,
                            vendors = vendors,
                            features = features,
                            consentState = consentState
                        )
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(50.dp),
                    colors = ButtonDefaults.buttonColors(backgroundColor = buttonColor)
                ) {
                    Text(
                        text = ACCEPT_ALL_BUTTON_LABEL,
                        color = Color.White,
                        style = TextHelper.getExtraBoldText(
                            fontSize = 12.sp
                        ).copy(
                            letterSpacing = 0.4.sp
                        )
                    )
                }

                // Reject-all uses its own fixed background colour and black text instead of
                // buttonColor and white text.
                Button(
                    onClick = {
                        rejectAll(
                            onReject = onRejectAll,
                            purposes = categories,
                            vendors = vendors,
                            features = features,
                            consentState = consentState
                        )
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(50.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color(0xFFFF9800)
                    )
                ) {
                    Text(
                        text = REJECT_ALL_BUTTON_LABEL,
                        color = Color.Black,
                        style = TextHelper.getExtraBoldText(
                            fontSize = 12.sp
                        ).copy(
                            letterSpacing = 0.4.sp
                        )
                    )
                }
            }
        }
    }

    // Companion Functions

    companion object {
        /**
         * The global state is assigned before onSave runs, so the callback already sees
         * CyroDorCMP.consentState updated. Each receives its own copy() result rather than the
         * live value held by the MutableState.
         */
        private fun saveConsent(
            onSave: (ConsentState) -> Unit,
            consentState: MutableState<ConsentState>
        ) {
            // Update singleton state
            CyroDorCMP.consentState = consentState.value.copy()

            // Notify via callback
            onSave(consentState.value.copy())
        }

        /**
         * Grants consent for everything listed, but turns on legitimate-interest and
         * special-feature toggles only where a vendor declares them, then reassigns consentState
         * and calls onAccept. Entries for ids outside the given lists keep their values, except in
         * vendorLiPurposeToggles, which is cleared.
         */
        private fun acceptAll(
            onAccept: () -> Unit,
            purposes: List<PurposeModel>,
            vendors: List<VendorModel>,
            features: List<SpecialFeatureModel>,
            consentState: MutableState<ConsentState>
        ) {

            consentState.value.analyticsStorageGranted = true

            // 1. Purposes → CONSENT
            purposes.forEach { purpose ->
                consentState.value.purposeConsentToggles[purpose.purposeId] = true

                // Reset purpose-level LI
                consentState.value.purposeLiMasterToggles[purpose.purposeId] = false
                // Emptying each purpose's vendor map here means step 3 rebuilds it only from
                // vendors that declare that purpose as a legitimate interest.
                consentState.value.purposeLiVendorToggles[purpose.purposeId] = mutableMapOf()
            }

            // 2. Vendors → CONSENT, LI master off
            vendors.forEach { vendor ->
                // Vendor consent ON
                consentState.value.vendorConsentToggles[vendor.id] = true
                // Step 3 overwrites this for every vendor in the list, depending on whether that
                // vendor's legitimateInterests is empty.
                consentState.value.vendorLiMasterToggles[vendor.id] = false
            }

            // 3. LI from each vendor's legitimate-interest purposes
            consentState.value.vendorLiPurposeToggles.clear()

            // Example: purposes 1, 2 and 3 with vendor 7 declaring legitimateInterests [2] give
            // vendorLiPurposeToggles[7] = {1=false, 2=true, 3=false}, purposeLiVendorToggles[2][7]
            // = true, purposeLiMasterToggles[2] = true and vendorLiMasterToggles[7] = true.
            vendors.forEach { vendor ->

                val purposeMap = mutableMapOf<Int, Boolean>()

                // initialize all false
                purposes.forEach { p ->
                    purposeMap[p.purposeId] = false
                }

                // A purpose id that is not in purposes still gets a true entry in purposeMap and,
                // through getOrPut, its own vendor map.
                vendor.legitimateInterests.forEach { pid ->

                    purposeMap[pid] = true

                    consentState.value.purposeLiVendorToggles
                        .getOrPut(pid) { mutableMapOf() }[vendor.id] = true

                    // This loop only ever sets the value to true, so a purpose's master toggle
                    // ends up on when at least one vendor declares it and stays off from step 1
                    // otherwise.
                    consentState.value.purposeLiMasterToggles[pid] = true
                }

                consentState.value.vendorLiPurposeToggles[vendor.id] = purposeMap

                // A vendor with no legitimate interests ends with every purpose set to false and
                // its master toggle off.
                consentState.value.vendorLiMasterToggles[vendor.id] =
                    vendor.legitimateInterests.isNotEmpty()
            }

            // 4. Special Features → ONLY if ANY vendor supports it
            features.forEach { feature ->

                var masterEnabled = false

                // Example: feature 1, with vendor A listing [1] and vendor B listing [], gives
                // vendorSfToggles[A][1] = true, vendorSfToggles[B][1] = false and
                // sfMasterToggles[1] = true. With no vendors at all, the master toggle stays
                // false.
                vendors.forEach { vendor ->

                    val hasFeature = vendor.specialFeatures.contains(feature.featureId)

                    if (hasFeature) masterEnabled = true

                    consentState.value.vendorSfToggles
                        .getOrPut(vendor.id) { mutableMapOf() }[feature.featureId] = hasFeature
                }

                consentState.value.sfMasterToggles[feature.featureId] = masterEnabled
            }

            // Force UI update
            consentState.value = consentState.value.copy()

            // The callback runs only after every toggle is set and the state has been reassigned,
            // so it sees the final values.
            onAccept()
        }

        /**
         * Turns every toggle for the listed ids off and then calls onReject. Unlike acceptAll, it
         * clears no whole map, so entries for ids outside the lists keep their values.
         */
        private fun rejectAll(
            onReject: () -> Unit,
            purposes: List<PurposeModel>,
            vendors: List<VendorModel>,
            features: List<SpecialFeatureModel>,
            consentState: MutableState<ConsentState>
        ) {
            // Analytics Storage
            consentState.value.analyticsStorageGranted = false

            // Purposes
            purposes.forEach { purpose ->
                consentState.value.purposeConsentToggles[purpose.purposeId] = false
                consentState.value.purposeLiMasterToggles[purpose.purposeId] = false
                // Legitimate-interest detail maps are replaced with empty maps rather than maps of
                // false, both here for purposes and below for vendors.
                consentState.value.purposeLiVendorToggles[purpose.purposeId] = mutableMapOf()
            }

            // Vendors
            vendors.forEach { vendor ->
                consentState.value.vendorConsentToggles[vendor.id] = false
                consentState.value.vendorLiMasterToggles[vendor.id] = false
                consentState.value.vendorLiPurposeToggles[vendor.id] = mutableMapOf()
            }

            // Special Features
            features.forEach { feature ->
                consentState.value.sfMasterToggles[feature.featureId] = false
                // getOrPut creates a vendor's feature map when it has none, so every listed vendor
                // ends up with an explicit false for each listed feature.
                vendors.forEach { vendor ->
                    consentState.value.vendorSfToggles
                        .getOrPut(vendor.id) { mutableMapOf() }[feature.featureId] = false
                }
            }

            // Force UI update
            consentState.value = consentState.value.copy()

            onReject()
        }
    }

}
