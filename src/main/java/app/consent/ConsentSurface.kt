/*
 * Wraps the vendor details screen in a white card that floats over the whole screen. A transparent
 * full-screen Box holds an elevated Surface. Every argument is forwarded unchanged to
 * VendorDetailsScreen, so the MutableState holders stay owned by the caller, and any change the
 * inner screen makes to them is seen there.
 */
package app.consent

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cyrodor.cmp.models.StorageDisclosureModel
import kotlinx.coroutines.CoroutineScope

@Composable
fun ConsentSurface(
    vendor: VendorModel,
    onBackClick: () -> Unit,
    defaultEnabled: Boolean,
    onToggle: (Boolean) -> Unit,
    context: Context,
    purposeItems: List<PurposeModel>,
    featureNames: Map<Int, String>,
    specialFeatureStates: Map<Int, Boolean>,
    specialFeatureNames: Map<Int, String>,
    specialFeatureItems: List<SpecialFeatureModel>,
    onPurposeToggle: (Int, Boolean) -> Unit,
    specialPurposeNames: Map<Int, String>,
    dataCategoryNames: Map<Int, String>,
    scope: CoroutineScope,
    isDeleting: MutableState<Boolean>,
    deleteError: MutableState<String?>,
    deletedState: MutableState<StorageDisclosureModel?>,
    deletionRequested: MutableState<Boolean>,
    legitimateInterestUrl: String?,
    masterInterestState: MutableState<Boolean>,
    onMasterToggle: (Boolean) -> Unit,
    purposeStates: MutableState<MutableMap<Int, Boolean>>,
    onPurposeInterestToggle: (Int, Boolean) -> Unit,
    legitimateExpanded: MutableState<Boolean>,
    defaultPurposeState: Boolean
) {
    // align(Center) overrides the Box's TopStart alignment, so the card is centered vertically.
    // fillMaxHeight(0.82f) makes it 82% of the available height, e.g. 656 px of an 800 px screen,
    // leaving 72 px above and below. The arguments are positional, so their order must match
    // VendorDetailsScreen's parameters.
    Box(modifier = Modifier.fillMaxSize().background(Color.Transparent), contentAlignment = Alignment.TopStart) { Surface(modifier = Modifier.fillMaxWidth().fillMaxHeight(0.82f).align(Alignment.Center), shape = RoundedCornerShape(7.dp), color = Color.White, elevation = 16.dp) { VendorDetailsScreen(vendor, onBackClick, defaultEnabled, onToggle, context, purposeItems, featureNames, specialFeatureStates, specialFeatureNames, specialFeatureItems, onPurposeToggle, specialPurposeNames, dataCategoryNames, scope, isDeleting, deleteError, deletedState, deletionRequested, legitimateInterestUrl, masterInterestState, onMasterToggle, purposeStates, onPurposeInterestToggle, legitimateExpanded, defaultPurposeState) } }
}
