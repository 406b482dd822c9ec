/*
 * Places the purpose detail panel on a white, rounded, elevated card centered in a transparent
 * full-size box. The card spans the full width and 82 percent of the available height. Inside it,
 * a VendorListContent is built from the same eleven constructor values and rendered. No state is
 * created here; liStates and every callback pass straight through, so changes made in the panel
 * reach whoever owns them.
 */
package app.consent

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

internal class VendorListSurface constructor(
    val model: PurposeModel,
    val examples: List<String>,
    val consentVendors: List<VendorModel>,
    val consentEnabled: Boolean,
    val onConsentChange: (Boolean) -> Unit,
    val liVendors: List<VendorModel>,
    val liEnabled: Boolean,
    val onClose: () -> Unit,
    val onLiChange: (Boolean) -> Unit,
    val liStates: MutableState<Map<Int, Boolean>>,
    val onLiToggle: (Int, Boolean) -> Unit,
) {
    @Composable
    fun render() {
        // The transparent box draws nothing visible; it fills the whole area so the card can be
        // centered, leaving 9 percent of the height free above and below.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(Color.Transparent),
        ) {
            Surface(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.82f)
                        .align(Alignment.Center),
                shape = RoundedCornerShape(7.dp),
                color = Color.White,
                elevation = 16.dp,
            ) {
                // VendorListContent holds only the values passed here, so building a new one on
                // each composition loses nothing; its expanded flag is kept by remember inside its
                // render.
                VendorListContent(
                    model = model,
                    examples = examples,
                    consentVendors = consentVendors,
                    consentEnabled = consentEnabled,
                    onConsentChange = onConsentChange,
                    liVendors = liVendors,
                    liEnabled = liEnabled,
                    onClose = onClose,
                    onLiChange = onLiChange,
                    liStates = liStates,
                    onLiToggle = onLiToggle,
                ).render()
            }
        }
    }
}
