/*
 * Hosts the consent screen in the banner activity and removes it once an applied action calls
 * back, with a remembered dismissed flag as the only gate.
 */
package app.consent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.cyrodor.cmp.CyroDorCMP
import com.cyrodor.cmp.ui.ConsentBannerActivity

/**
 * Top-level composable for [ConsentBannerActivity].
 *
 * Shows the consent screen until the user picks an action. The action is handed to
 * [CyroDorCMP] together with a callback that marks the screen as dismissed and
 * finishes the activity.
 *
 * @param activity The host [ConsentBannerActivity], used to call `finish`.
 */
@Composable
public fun ConsentBannerContent(
    config: BrandingConfig,
    vendors: List<VendorModel>,
    categories: List<PurposeModel>,
    consentState: ConsentState,
    activity: ConsentBannerActivity
) {
    // remember keeps the flag across recompositions, and nothing here resets it to false.
    val dismissed: MutableState<Boolean> = remember { mutableStateOf(false) }
    if (!dismissed.value) {
        // Keyed on activity, so the lambda is rebuilt only when the host activity changes and
        // onAction keeps the same identity across recompositions.
        val onActionCallback = remember(activity) {
            { action: ConsentAction ->
                CyroDorCMP.applyConsentAction2(activity, action) {
                    // Setting the flag drops ConsentScreen from the next composition, and finish
                    // then closes the host.
                    dismissed.value = true
                    activity.finish()
                }
            }
        }
        ConsentScreen(
            config = config,
            purposes = categories,
            vendors = vendors,
            consentState = consentState,
            onConsentAction = onActionCallback
        )
    }
}
