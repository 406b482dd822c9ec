/*
 * Drives the banner's settings screen to a customised save and decodes the TC string the SDK posts
 * to the stub server. One switch in the main list is flipped, and so is the legitimate-interest
 * master in purpose 2's vendor dialog. Save then closes the banner and logs a "customized" event.
 */
package com.cyrodor.cmp

import app.consent.ToggleSwitch
import com.iabtcf.decoder.TCString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsSaveTest {
    @Test
    fun manageSettingsSaveStoresExactlyTheToggledConsentAndLegitimateInterest() {
        val banner = StubServer.openBannerSettings()
        // The switches in view are analytics, then purposes 1 and 2.
        ComposeNodes.views(banner.window.decorView, ToggleSwitch::class.java)[2].performClick()
        // Purpose 2's vendor list: its switches are consent, then the legitimate-interest master.
        ComposeNodes.click(banner, "Vendor list / related apps / third parties", 2)
        // Both the dialog text and the dialog itself must exist, since the next line reads
        // switches from that dialog's window.
        StubServer.await("purpose dialog") { "Legitimate Interest" in ComposeNodes.texts(banner) && ShadowDialog.getLatestDialog() != null }
        ComposeNodes.views(ShadowDialog.getLatestDialog().window!!.decorView, ToggleSwitch::class.java)[1].performClick()
        ComposeNodes.click(banner, "Save")
        StubServer.await("banner closed") { banner.isFinishing }
        // lastConsentEvent throws until a consent event has been received, so runCatching turns
        // that case into false and the poll keeps going.
        StubServer.await("customize event") { runCatching { StubServer.lastConsentEvent().getString("action") == "customized" }.getOrDefault(false) }
        val tc = TCString.decode(StubServer.lastConsentEvent().getString("tc_string"))
        // Filtering 1..10 lists the set purposes in ascending order, so only purpose 2 may hold
        // consent.
        assertEquals(listOf(2), (1..10).filter { tc.purposesConsent.contains(it) })
        assertTrue(tc.vendorConsent.isEmpty)
        assertEquals(listOf(1, 3, 4, 7), (1..10).filter { tc.purposesLITransparency.contains(it) })
    }
}
