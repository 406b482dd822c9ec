/*
 * Shows detailed consent preferences from CyroDorCMP state, building a fresh consent matrix when
 * none is stored.
 */
package com.cyrodor.cmp.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.currentComposer
import app.consent.ConsentMatrixBuilder
import app.consent.ConsentThemeContent
import com.cyrodor.cmp.CyroDorCMP

/**
 * Second layer activity for detailed consent preferences.
 */
class SecondLayerActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Finishes at once if branding was never set, as the banner does.
        val branding = CyroDorCMP.branding ?: run {
            finish()
            return
        }
        val purposes = CyroDorCMP.filteredPurposes
        val vendors = CyroDorCMP.filteredVendors
        val specialFeatures = CyroDorCMP.filteredSpecialFeatures
        // With no stored state, the matrix is derived from the same filtered purposes, vendors and
        // special features shown below.
        val consentState = CyroDorCMP.consentState
            ?: ConsentMatrixBuilder.buildConsentMatrix(purposes, vendors, specialFeatures)

        setContent {
            ConsentThemeContent(
                branding, purposes, vendors, specialFeatures, consentState, this
            ).invoke(currentComposer, 0)
        }
    }

    companion object
}
