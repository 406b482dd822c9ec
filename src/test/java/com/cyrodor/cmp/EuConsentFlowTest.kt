package com.cyrodor.cmp

import androidx.activity.ComponentActivity
import app.consent.AcceptAllAction
import com.cyrodor.cmp.ui.ConsentBannerActivity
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
    fun initializeOpensTheBannerAndAcceptAllPostsADecodableTcString() {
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
        var finished = false
        CyroDorCMP.applyConsentAction2(bannerActivity, AcceptAllAction.instance) { finished = true }
        assertTrue(finished)
        StubServer.await("consent event") {
            (0 until StubServer.received().length()).any { StubServer.received().getJSONObject(it).getString("path") == "/v1/consent/events" }
        }
        val events = StubServer.received()
        val event = (0 until events.length()).map { events.getJSONObject(it) }
            .last { it.getString("path") == "/v1/consent/events" }.getJSONObject("body")
        assertEquals("accepted", event.getString("action"))
        val tc = TCString.decode(event.getString("tc_string"))
        assertEquals(listOf(1, 2, 3, 7), listOf(1, 2, 3, 7).filter { tc.purposesConsent.contains(it) })
        assertEquals(listOf(1, 2, 3), (1..3).filter { tc.vendorConsent.contains(it) })
        assertEquals(42, tc.vendorListVersion)
    }
}
