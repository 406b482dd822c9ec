package app.consent

import android.content.Context
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
    fun savedChoicesComeBackFromTheGppString() {
        val choices = USNatChoices(true, false, true, false, true, false)
        coordinator.saveDecision(SaveAction(choices))

        assertTrue(ConsentStorage.hasStoredDecision(app))
        assertEquals("7", prefs.getString("IABGPP_GppSID", null))
        assertEquals(prefs.getString("IABGPP_HDR_GppString", null) + "." + prefs.getString("IABGPP_7_String", null),
            prefs.getString("IABGPP_GppString", null))
        // Without the JSON snapshot the choices come from the section string alone.
        prefs.edit().remove("cyrodor_cmp_usnat_choices").commit()
        val loaded = ConsentStorage.loadChoices(app)
        assertEquals(listOf(true, false, true, false), listOf(loaded.saleOptOut, loaded.sharingOptOut, loaded.targetedAdvertisingOptOut, loaded.sensitiveDataProcessingOptOut))
    }

    @Test
    fun denyAndGrantAreMirrorImages() {
        coordinator.saveDecision(ConsentStateDenied.instance)
        assertEquals(USNatChoices(true, true, true, true, false, false), ConsentStorage.loadChoices(app))
        coordinator.saveDecision(ConsentStateGranted.instance)
        assertEquals(USNatChoices(false, false, false, false, true, true), ConsentStorage.loadChoices(app))
    }
}
