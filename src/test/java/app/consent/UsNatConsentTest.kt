package app.consent

import android.content.Context
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UsNatConsentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("nxg_cmp_prefs", Context.MODE_PRIVATE)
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
        assertEquals(USNatChoices(true, true, true, true, false, false), ConsentStorage.loadChoices(app))
        val denied = prefs.getString("IABGPP_GppString", null)
        coordinator.saveDecision(ConsentStateGranted.instance)
        assertEquals(USNatChoices(false, false, false, false, true, true), ConsentStorage.loadChoices(app))
        assertNotEquals(denied, prefs.getString("IABGPP_GppString", null))
    }
}
