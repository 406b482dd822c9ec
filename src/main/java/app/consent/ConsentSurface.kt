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
import kotlinx.coroutines.CoroutineScope

@Composable
fun ConsentSurface(
    viewState: VendorModel,
    onClose: () -> Unit,
    showBanner: Boolean,
    onAction: (Any) -> Unit,
    context: Context,
    vendors: List<Any>,
    vendorConsents: Map<Int, Boolean>,
    purposeConsents: Map<Int, Boolean>,
    legIntConsents: Map<Int, Boolean>,
    categories: List<Any>,
    onSave: (Any, Any) -> Unit,
    vendorsById: Map<Int, Any>,
    purposesById: Map<Int, Any>,
    scope: CoroutineScope,
    showVendorList: MutableState<Boolean>,
    showPurposes: MutableState<Boolean>,
    showDetails: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    title: String,
    expandedItem: MutableState<Any?>,
    onToggle: (Any) -> Unit,
    selectedVendor: MutableState<VendorModel?>,
    onPartnerSelected: (Any, Any) -> Unit,
    isSaving: MutableState<Boolean>,
    isCompact: Boolean
) {
    // align(Center) overrides the Box's TopStart alignment, so the card is centered vertically.
    // fillMaxHeight(0.82f) makes it 82% of the available height, e.g. 656 px of an 800 px screen,
    // leaving 72 px above and below. The arguments are positional, so their order must match
    // VendorDetailsScreen's parameters.
    Box(modifier = Modifier.fillMaxSize().background(Color.Transparent), contentAlignment = Alignment.TopStart) { Surface(modifier = Modifier.fillMaxWidth().fillMaxHeight(0.82f).align(Alignment.Center), shape = RoundedCornerShape(7.dp), color = Color.White, elevation = 16.dp) { VendorDetailsScreen(viewState, onClose, showBanner, onAction, context, vendors, vendorConsents, purposeConsents, legIntConsents, categories, onSave, vendorsById, purposesById, scope, showVendorList, showPurposes, showDetails, searchQuery, title, expandedItem, onToggle, selectedVendor, onPartnerSelected, isSaving, isCompact) } }
}
