/*
 * Binds a shared consent state so it can serve wherever an (Int, Int, Boolean) -> Unit callback is
 * expected.
 */
package app.consent

import androidx.compose.runtime.MutableState

// ── Special-feature nested toggle ────────────────────────────────────────────

/**
 * Forwards a vendor's special-feature toggle change to the given state.
 */
class SpecialFeatureToggle(
    private val state: MutableState<ConsentState>,
) : (Int, Int, Boolean) -> Unit {
    /**
     * Arguments are forwarded unchanged, after the held state.
     */
    override fun invoke(sfId: Int, vendorId: Int, granted: Boolean) =
        setVendorSpecialFeature(state, sfId, vendorId, granted)
}
