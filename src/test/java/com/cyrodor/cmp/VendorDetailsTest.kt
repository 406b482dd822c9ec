/*
 * Walks the Partners tab of the banner's settings. It opens a vendor's privacy-policy link, first
 * with an activity recorded and then with checkActivities on. Next it opens the vendor's details
 * and disclosure sheet. The test passes only if the link opens as an ACTION_VIEW intent with the
 * vendor's URL, and no click throws.
 */
package com.cyrodor.cmp

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VendorDetailsTest {
    @Test
    fun partnerShowsItsDetailsDisclosureAndPolicyLink() {
        val banner = StubServer.openBannerSettings()
        ComposeNodes.click(banner, "Partners")
        StubServer.await("partners") { "Northwind Ads" in ComposeNodes.texts(banner) }
        ComposeNodes.click(banner, "Privacy policy")
        // The click's only effect is this recorded ACTION_VIEW intent.
        val view = shadowOf(banner).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.com/northwind/privacy", view.dataString)
        // With no app to open a link, tapping one does nothing.
        shadowOf(banner.application).checkActivities(true)
        ComposeNodes.click(banner, "Privacy policy")

        ComposeNodes.click(banner, "Show details")
        StubServer.await("vendor details") { "View disclosure" in ComposeNodes.texts(banner) }
        // This link sits in the details view and is clicked while checkActivities is still on.
        ComposeNodes.click(banner, "Privacy Policy")
        ComposeNodes.click(banner, "View disclosure")
        // The sheet counts as shown once any displayed text contains "_uid".
        StubServer.await("disclosure sheet") { ComposeNodes.texts(banner).any { "_uid" in it } }
    }
}
