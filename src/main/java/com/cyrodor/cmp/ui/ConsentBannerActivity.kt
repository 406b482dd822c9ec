/*
 * Shows the consent banner from state held on CyroDorCMP, closing at once when that state is
 * incomplete.
 */
package com.cyrodor.cmp.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.consent.ConsentBannerContent
import com.cyrodor.cmp.CyroDorCMP

/**
 * Activity hosting the consent banner via Jetpack Compose.
 */
class ConsentBannerActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val branding = CyroDorCMP.branding
        val purposes = CyroDorCMP.filteredPurposes
        val vendors = CyroDorCMP.filteredVendors
        val consentState = CyroDorCMP.consentState

        // Branding and consent state must be set and both lists non-empty; otherwise the activity
        // finishes without setting any content.
        if (branding == null || consentState == null || purposes.isEmpty() || vendors.isEmpty()) {
            finish()
            return
        }

        setContent {
            // Receives this activity alongside the values checked above.
            ConsentBannerContent(
                config = branding,
                vendors = vendors,
                categories = purposes,
                consentState = consentState,
                activity = this,
            )
        }
    }
}
