/*
 * Follows the US config from start to a stored opt-out and then to a restart. Initialize opens
 * USNatConsentActivity, which the test builds from the started intent. It switches the third
 * option to YES and accepts, and the test then reloads the saved choices from preferences. A
 * second initialize on the same host must finish without starting any activity, because a stored
 * decision now exists.
 */
package com.cyrodor.cmp

import android.content.Context
import androidx.activity.ComponentActivity
import app.consent.ConsentStorage
import com.cyrodor.cmp.us.ui.USNatConsentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UsConsentFlowTest {
    @Test
    fun usConfigOpensTheUsScreenAndSavedSaleOptOutIsStored() {
        StubServer.start()
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var done = false
        CyroDorCMP.initialize(host, "demo-us") { done = true }
        StubServer.await("US screen") { shadowOf(host).peekNextStartedActivity() != null }
        val started = shadowOf(host).nextStartedActivity
        // A config other than "demo-us" would start a different screen, and this check would fail.
        assertEquals(USNatConsentActivity::class.java.name, started.component?.className)

        val screen = Robolectric.buildActivity(USNatConsentActivity::class.java, started).setup().get()
        StubServer.await("US content") { "Manage Choices" in ComposeNodes.texts(screen) }
        ComposeNodes.click(screen, "Manage Choices")
        StubServer.await("US options") { "Accept" in ComposeNodes.texts(screen) }
        // The third toggle is "Do not sell or share my personal information".
        ComposeNodes.click(screen, "YES", 2)
        ComposeNodes.click(screen, "Accept")
        StubServer.await("US screen closed") { screen.isFinishing }
        // The completion callback must have run by the time the screen finishes.
        assertTrue(done)
        // Read back without the JSON snapshot, so the values come from the stored section string.
        val prefs = host.getSharedPreferences("nxg_cmp_prefs", Context.MODE_PRIVATE)
        // commit writes synchronously, so loadChoices on the next line already sees the key gone.
        prefs.edit().remove("cyrodor_cmp_usnat_choices").commit()
        val loaded = ConsentStorage.loadChoices(host)
        // The single tap sets both saleOptOut and sharingOptOut to true, while
        // targeted-advertising and sensitive-data stay false.
        assertEquals(listOf(true, true, false, false), listOf(loaded.saleOptOut, loaded.sharingOptOut, loaded.targetedAdvertisingOptOut, loaded.sensitiveDataProcessingOptOut))
        // The full GPP string must be the header and section 7 joined by one dot, so no other
        // section is stored.
        assertEquals(prefs.getString("IABGPP_HDR_GppString", null) + "." + prefs.getString("IABGPP_7_String", null), prefs.getString("IABGPP_GppString", null))

        // A new start finds the stored decision and does not open the US screen again.
        StubServer.start()
        var restarted = false
        CyroDorCMP.initialize(host, "demo-us") { restarted = true }
        StubServer.await("restart") { restarted }
        // The earlier intent was already taken off the queue by nextStartedActivity, so null here
        // means nothing new was started.
        assertNull(shadowOf(host).nextStartedActivity)
    }
}
