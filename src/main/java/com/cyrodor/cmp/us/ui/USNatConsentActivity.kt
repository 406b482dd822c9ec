/*
 * Shows the US national consent screen as a Compose modal. At creation it reads the shared
 * branding config and consent coordinator, and finishes at once if either is missing. Otherwise it
 * renders ConsentScreenContent, starting on the preferences page when the intent extra asks for
 * it. On each resume it adjusts the status bar and the blur behind the window, depending on the
 * API level.
 */
package com.cyrodor.cmp.us.ui

import android.os.Build
import android.os.Bundle
import android.view.WindowInsetsController
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.consent.ConsentManagerHolder
import app.consent.ConsentScreenContent
import com.cyrodor.cmp.CyroDorCMP

/**
 * Hosts the US national consent screen as a Compose modal.
 */
internal class USNatConsentActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = CyroDorCMP.branding
        val coordinator = ConsentManagerHolder.instance

        // Nothing to show without both config and coordinator
        if (config == null || coordinator == null) {
            finish(); return
        }

        // Whether to start directly in Preferences page
        val startInPrefs = intent.getBooleanExtra("nxg_usnat_start_prefs", false)

        setContent {
            ConsentScreenContent(
                config = config,
                openPrefsOnly = startInPrefs,
                coordinator = coordinator,
                activity = this
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Clear light status bars and blur the content behind the modal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Passing 0 as the value with only the light-status-bars mask clears that one flag and
            // leaves the other appearance bits as they were.
            window.decorView?.windowInsetsController?.setSystemBarsAppearance(
                0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // runCatching swallows any exception from the blur call, so a failure here cannot
            // crash onResume.
            runCatching {
                window.setBackgroundBlurRadius(20)
            }
        }
    }
}
