package com.cyrodor.cmp

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import com.cyrodor.cmp.ui.ConsentBannerActivity
import com.cyrodor.cmp.ui.SecondLayerActivity
import app.consent.ToggleSwitch
import com.iabtcf.decoder.TCString
import org.junit.Assert.assertEquals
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
        StubServer.start()
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var done = false
        CyroDorCMP.initialize(host, "demo-eu") { done = true }
        StubServer.await("initialize") { done }
        StubServer.await("banner") { shadowOf(host).peekNextStartedActivity() != null }
        val banner = shadowOf(host).nextStartedActivity
        assertEquals(ConsentBannerActivity::class.java.name, banner.component?.className)
        assertEquals(listOf(1, 2, 3), CyroDorCMP.filteredVendors.map { it.id })

        val bannerActivity = Robolectric.buildActivity(ConsentBannerActivity::class.java, banner).setup().get()
        StubServer.await("banner content") { "Accept All" in ComposeNodes.texts(bannerActivity) }
        ComposeNodes.click(bannerActivity, "Accept All")
        StubServer.await("banner closed") { bannerActivity.isFinishing }
        StubServer.await("consent event") { runCatching { lastEvent() }.isSuccess }
        val event = lastEvent()
        assertEquals("accepted", event.getString("action"))
        val tc = TCString.decode(event.getString("tc_string"))
        assertEquals(listOf(1, 2, 3, 7), listOf(1, 2, 3, 7).filter { tc.purposesConsent.contains(it) })
        assertEquals(listOf(1, 2, 3), (1..3).filter { tc.vendorConsent.contains(it) })
        assertEquals(42, tc.vendorListVersion)

        // With a stored choice, showing the banner again opens the second layer.
        CyroDorCMP.forceShowBanner(host)
        val second = shadowOf(host).nextStartedActivity
        assertEquals(SecondLayerActivity::class.java.name, second.component?.className)
        val secondActivity = Robolectric.buildActivity(SecondLayerActivity::class.java, second).setup().get()
        StubServer.await("second layer content") { "Partners" in ComposeNodes.texts(secondActivity) }
        ComposeNodes.click(secondActivity, "Reject All")
        StubServer.await("second layer closed") { secondActivity.isFinishing }
        StubServer.await("reject event") { lastEvent().getString("action") == "rejected" }
        val rejected = TCString.decode(lastEvent().getString("tc_string"))
        assertTrue(rejected.purposesConsent.isEmpty && rejected.vendorConsent.isEmpty)
    }

    @Test
    fun manageSettingsSaveStoresExactlyTheToggledPurpose() {
        val banner = openSettings()
        // The switches in view are analytics, then purposes 1 and 2.
        ComposeNodes.views(banner.window.decorView, ToggleSwitch::class.java)[2].performClick()
        ComposeNodes.click(banner, "Save")
        StubServer.await("banner closed") { banner.isFinishing }
        StubServer.await("customize event") { runCatching { lastEvent().getString("action") == "customized" }.getOrDefault(false) }
        val tc = TCString.decode(lastEvent().getString("tc_string"))
        assertEquals(listOf(2), (1..10).filter { tc.purposesConsent.contains(it) })
        assertTrue(tc.vendorConsent.isEmpty)
    }

    @Test
    fun partnerShowsItsDetailsDisclosureAndPolicyLink() {
        val banner = openSettings()
        ComposeNodes.click(banner, "Partners")
        StubServer.await("partners") { "Northwind Ads" in ComposeNodes.texts(banner) }
        ComposeNodes.click(banner, "Privacy policy")
        val view = shadowOf(banner).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.com/northwind/privacy", view.dataString)

        ComposeNodes.click(banner, "Show details")
        StubServer.await("vendor details") { "View disclosure" in ComposeNodes.texts(banner) }
        ComposeNodes.click(banner, "View disclosure")
        StubServer.await("disclosure sheet") { ComposeNodes.texts(banner).any { "_uid" in it } }
    }

    // Initialize against the stub, open the banner the SDK starts and press its settings button.
    private fun openSettings(): Activity {
        StubServer.start()
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        CyroDorCMP.initialize(host, "demo-eu")
        StubServer.await("banner") { shadowOf(host).peekNextStartedActivity() != null }
        val banner = Robolectric.buildActivity(ConsentBannerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        StubServer.await("banner content") { "Manage Settings" in ComposeNodes.texts(banner) }
        ComposeNodes.click(banner, "Manage Settings")
        StubServer.await("settings") { "Data Uses" in ComposeNodes.texts(banner) }
        return banner
    }

    private fun lastEvent() = StubServer.received().let { events ->
        (0 until events.length()).map { events.getJSONObject(it) }
            .last { it.getString("path") == "/v1/consent/events" }.getJSONObject("body")
    }
}
