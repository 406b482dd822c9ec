/*
 * Renders a two-tab consent sheet inside an elevated white surface and hands all drawing to
 * ConsentSheetContent. The sheet edits a local copy of the incoming consent state. Two effects
 * keep the selected tab and the pager page in step in both directions. The toggle handlers change
 * the maps inside that copy in place and then reassign it. Because the state uses a never-equal
 * policy, each reassignment triggers recomposition even if the copy compares equal.
 */
package app.consent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.google.accompanist.pager.rememberPagerState
import com.cyrodor.cmp.R

@Composable
fun ConsentSheet(
    brandingConfig: BrandingConfig,
    purposes: List<PurposeModel>,
    vendors: List<VendorModel>,
    features: List<SpecialFeatureModel> = emptyList(),
    consentState: ConsentState,
    onAcceptAll: () -> Unit,
    onSave: (ConsentState) -> Unit,
    onRejectAll: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The state is seeded from consentState only on first composition, because remember has no key
    // here; later changes to the parameter are not picked up. Its maps are copies, so toggles that
    // are never saved leave the caller's state as it was.
    val localState = remember {
        mutableStateOf(consentState.run {
            copy(
                purposeConsentToggles.toMutableMap(), purposeLiMasterToggles.toMutableMap(),
                vendorConsentToggles.toMutableMap(), vendorLiMasterToggles.toMutableMap(),
                vendorLiPurposeToggles.mapValuesTo(mutableMapOf()) { it.value.toMutableMap() },
                purposeLiVendorToggles.mapValuesTo(mutableMapOf()) { it.value.toMutableMap() },
                sfMasterToggles.toMutableMap(),
                vendorSfToggles.mapValuesTo(mutableMapOf()) { it.value.toMutableMap() }
            )
        }, neverEqualPolicy())
    }
    val tabTitles = listOf("Data Uses", "Partners")
    val pagerState = rememberPagerState()
    val selectedTab = remember { mutableStateOf(0) }

    // A tab click changes selectedTab, and this effect then scrolls the pager to that page.
    LaunchedEffect(selectedTab.value) {
        pagerState.animateScrollToPage(selectedTab.value)
    }

    // A swipe changes currentPage, and this collector writes it back so the tab row follows the
    // pager.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collect { page ->
            selectedTab.value = page
        }
    }

    val context = LocalContext.current
    val accentColor = Color(ContextCompat.getColor(context, R.color.nxg_accent))

    Surface(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color.White, shape = RoundedCornerShape(0.dp)),
        color = Color.White,
        elevation = 16.dp
    ) {
        ConsentSheetContent(
            brandConfig = brandingConfig,
            tabs = tabTitles,
            pagerState = pagerState,
            selectedTab = selectedTab,
            categories = purposes,
            vendors = vendors,
            features = features,
            consentState = localState,
            buttonColor = accentColor,
            onSave = onSave,
            onAcceptAll = onAcceptAll,
            onRejectAll = onRejectAll
        ).Content()
    }
}

// Switching a special feature off also switches it off for every vendor.
internal fun setMasterSpecialFeature(localState: MutableState<ConsentState>, id: Int, state: Boolean) {
    localState.value.sfMasterToggles[id] = state
    if (!state) {
        // For example, if vendors 5 and 7 both have feature 1 on, turning feature 1 off clears
        // it for both.
        localState.value.vendorSfToggles.forEach { it.value[id] = false }
    }
    localState.value = localState.value.copy()
}

// The feature's master toggle stays on while any vendor still has the feature enabled.
internal fun setVendorSpecialFeature(localState: MutableState<ConsentState>, id: Int, vendorId: Int, state: Boolean) {
    val setup = localState.value.vendorSfToggles.getOrPut(vendorId) { mutableMapOf() }
    setup[id] = state
    // For example, if vendors 5 and 7 have feature 2 on, turning it off for 5 keeps the master
    // on; turning it off for 7 as well makes the master false.
    localState.value.sfMasterToggles[id] = localState.value.vendorSfToggles.values.any { it[id] == true }
    localState.value = localState.value.copy()
}
