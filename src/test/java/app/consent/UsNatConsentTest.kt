/*
 * Drives UsConsentCoordinator with UsNatActionHandler against the application's nxg_cmp_prefs. One
 * shared coordinator is built from settings id s1 and a config parsed from an empty object. The
 * checks cover two things. Denying and granting store opposite choices and different GPP strings
 * with an unchanged header. A forced re-show after a decision starts the US screen on its
 * preferences.
 */
package app.consent

import android.content.Context
import androidx.activity.ComponentActivity
import java.lang.ref.WeakReference
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UsNatConsentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("nxg_cmp_prefs", Context.MODE_PRIVATE)
    /**
     * Initializers and init blocks run in declaration order, so appCtx is set before the
     * coordinator below is built.
     */
    init {
        // initialize sets this from the host activity before any US decision can be made.
        com.cyrodor.cmp.CyroDorCMP.appCtx = app
    }

    private val coordinator = UsConsentCoordinator(
        USRegimeContext("s1", ConfigJsonParser.parseConsentConfig(JSONObject()), PrefsHolder(prefs), ConsentApi, app),
        UsNatActionHandler()
    )

    @Test
    fun denyAndGrantAreMirrorImages() {
        coordinator.saveDecision(ConsentStateDenied.instance)
        // Denying sets the first four flags and clears the last two. Granting reverses all six.
        assertEquals(USNatChoices(true, true, true, true, false, false), ConsentStorage.loadChoices(app))
        val denied = prefs.getString("IABGPP_GppString", null)
        coordinator.saveDecision(ConsentStateGranted.instance)
        assertEquals(USNatChoices(false, false, false, false, true, true), ConsentStorage.loadChoices(app))
        // The stored GPP string must change along with the decision.
        assertNotEquals(denied, prefs.getString("IABGPP_GppString", null))
        // Header bits: 000001, one section as 11, section 7 as 01011.
        assertEquals("B1g", prefs.getString("IABGPP_HDR_GppString", null))
    }

    @Test
    fun forcedShowOverAStoredDecisionStartsOnThePreferences() {
        coordinator.saveDecision(ConsentStateGranted.instance)
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // showUsBanner starts its activity from this host, held as a weak reference.
        coordinator.hostActivity = WeakReference(host)
        coordinator.showUsBanner(true)
        // Because the show is forced and a decision is already stored, the intent asks the US
        // screen to start on the preferences.
        assertTrue(shadowOf(host).nextStartedActivity.getBooleanExtra("nxg_usnat_start_prefs", false))
    }
}
