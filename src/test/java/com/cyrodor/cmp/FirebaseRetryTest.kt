/*
 * Checks that consent is not pushed to Firebase Analytics while its getInstance still throws, and
 * that the stored denials apply once Firebase is started. Initializing with the EU config leaves a
 * retry handler scheduled. Idling the main looper lets those retries run out, after which
 * retryHandler is null and the skip is logged once. Starting Firebase and calling
 * applyFirebaseConsent by hand then writes DENIED for every consent type.
 */
package com.cyrodor.cmp

import android.os.Looper
import androidx.activity.ComponentActivity
import com.google.firebase.analytics.FirebaseAnalytics
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirebaseRetryTest {
    @Test
    fun retriesStopWhileFirebaseIsNotReadyAndTheDeniesStayPending() {
        StubServer.start()
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var done = false
        CyroDorCMP.initialize(host, "demo-eu") { done = true }
        StubServer.await("initialize") { done && CyroDorCMP.retryHandler != null }
        // Advances the looper's clock by maxRetries plus 5 seconds with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(CyroDorCMP.maxRetries + 5L))
        assertNull(CyroDorCMP.retryHandler)
        assertTrue("gcm.skip.noFirebase" in CyroDorCMP.loggedOnceKeys)

        FirebaseAnalytics.start(host)
        assertTrue(CyroDorCMP.applyFirebaseConsent())
        assertEquals(FirebaseAnalytics.ConsentType.values().associateWith { FirebaseAnalytics.ConsentStatus.DENIED },
            FirebaseAnalytics.getInstance(host).consent)
    }
}
