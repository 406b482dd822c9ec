/*
 * Runs the whole EU flow under Robolectric against the stub server. initialize starts the banner,
 * and Accept All there posts an accepted TC string and grants consent to each analytics SDK. A
 * second initialize reads the stored decision back without showing a banner. forceShowBanner then
 * opens the second layer, where Reject All posts an empty TC string and denies every SDK. The
 * steps share CyroDorCMP's static state, the SDKs' fields and the stored preferences, so they must
 * run in this order.
 */
package com.cyrodor.cmp

import androidx.activity.ComponentActivity
import app.consent.ToggleSwitch
import com.cyrodor.cmp.ui.ConsentBannerActivity
import com.cyrodor.cmp.ui.SecondLayerActivity
import com.adjust.sdk.Adjust
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.iabtcf.decoder.TCString
import io.branch.referral.Branch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EuConsentFlowTest {
    @Test
    fun bannerAcceptAllAndSecondLayerRejectAllPostDecodableTcStrings() {
        // The stub server is started again before the restart step below.
        StubServer.start()
        // Opened with nothing loaded, the second layer closes as the banner does.
        assertTrue(Robolectric.buildActivity(SecondLayerActivity::class.java).setup().get().isFinishing)
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        FirebaseAnalytics.start(host)
        var done = false
        // initialize fetches asynchronously, so its completion callback sets a flag that the next
        // line waits on.
        CyroDorCMP.initialize(host, "demo-eu") { done = true }
        StubServer.await("initialize") { done }
        StubServer.await("banner") { shadowOf(host).peekNextStartedActivity() != null }
        val banner = shadowOf(host).nextStartedActivity
        assertEquals(ConsentBannerActivity::class.java.name, banner.component?.className)
        // The filtered vendors are those the stub's list and settings leave: ids 1, 2, 3 and 755.
        assertEquals(listOf(1, 2, 3, 755), CyroDorCMP.filteredVendors.map { it.id })

        // The banner is built with the intent the host started, so it receives that intent's
        // extras.
        val bannerActivity = Robolectric.buildActivity(ConsentBannerActivity::class.java, banner).setup().get()
        StubServer.await("banner content") { "Accept All" in ComposeNodes.texts(bannerActivity) }
        ComposeNodes.click(bannerActivity, "Accept All")
        StubServer.await("banner closed") { bannerActivity.isFinishing }
        // lastConsentEvent throws until a post has arrived, so runCatching turns it into a
        // condition to poll.
        StubServer.await("consent event") { runCatching { StubServer.lastConsentEvent() }.isSuccess }
        val event = StubServer.lastConsentEvent()
        assertEquals("accepted", event.getString("action"))
        val tc = TCString.decode(event.getString("tc_string"))
        // Only purposes 1 to 10 are checked. Of these, 1, 2, 3, 4 and 7 are consented and the rest
        // are not.
        assertEquals(listOf(1, 2, 3, 4, 7), (1..10).filter { tc.purposesConsent.contains(it) })
        assertEquals(listOf(1, 2, 3, 755), (1..755).filter { tc.vendorConsent.contains(it) })
        assertEquals(42, tc.vendorListVersion)
        assertAnalyticsSdks(granted = true)

        // A new start reads the stored choice back: no banner, and the toggles from the TC string.
        StubServer.start()
        var restarted = false
        CyroDorCMP.initialize(host, "demo-eu") { restarted = true }
        StubServer.await("restart") { restarted }
        // No activity is started, because the stored decision is read back instead.
        assertNull(shadowOf(host).nextStartedActivity)
        // The toggles are rebuilt from the stored TC string, so purpose 4 and vendor 755 are on.
        assertEquals(true, CyroDorCMP.consentState!!.purposeConsentToggles[4])
        assertEquals(true, CyroDorCMP.consentState!!.vendorConsentToggles[755])

        // With a stored choice, showing the banner again opens the second layer.
        CyroDorCMP.forceShowBanner(host)
        // With a stored decision, forceShowBanner starts the second layer rather than the banner.
        val second = shadowOf(host).nextStartedActivity
        assertEquals(SecondLayerActivity::class.java.name, second.component?.className)
        val secondActivity = Robolectric.buildActivity(SecondLayerActivity::class.java, second).setup().get()
        StubServer.await("second layer content") { "Partners" in ComposeNodes.texts(secondActivity) }
        // A switch flipped without Save leaves the stored state alone (the switches: analytics, purpose 1, ...).
        ComposeNodes.views(secondActivity.window.decorView, ToggleSwitch::class.java)[1].performClick()
        // The switch at index 1 is purpose 1. Without Save, the state keeps purpose 1 consented.
        assertEquals(true, CyroDorCMP.consentState!!.purposeConsentToggles[1])
        ComposeNodes.click(secondActivity, "Reject All")
        StubServer.await("second layer closed") { secondActivity.isFinishing }
        // The earlier accepted event stays last until the new post arrives, so the wait is for the
        // action to read rejected.
        StubServer.await("reject event") { StubServer.lastConsentEvent().getString("action") == "rejected" }
        val rejected = TCString.decode(StubServer.lastConsentEvent().getString("tc_string"))
        // Both the purpose and the vendor consent bit sets must be empty after Reject All.
        assertTrue(rejected.purposesConsent.isEmpty && rejected.vendorConsent.isEmpty)
        assertAnalyticsSdks(granted = false)
    }

    // Each analytics SDK stand-in holds what the consent routing last gave it.
    private fun assertAnalyticsSdks(granted: Boolean) {
        assertEquals(granted, Adjust.enabled)
        assertEquals(!granted, Adjust.offlineMode)
        assertEquals(!granted, AppsFlyerLib.getInstance().stopped)
        // AppsFlyer's consent data carries ad_storage as the string granted or denied.
        assertEquals(if (granted) "granted" else "denied", AppsFlyerLib.getInstance().consentData["ad_storage"])
        assertEquals(!granted, Branch.trackingDisabled)
        val status = if (granted) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
        // Every Firebase consent type must map to the same status.
        assertEquals(FirebaseAnalytics.ConsentType.values().associateWith { status }, FirebaseAnalytics.getInstance(null).consent)
    }
}
