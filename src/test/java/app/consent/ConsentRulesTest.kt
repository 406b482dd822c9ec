/*
 * Checks the small rules the consent screens and routing depend on. Each test feeds a literal
 * input straight to one parser, store, encoder, client call or view and asserts on the result,
 * without the full SDK flow. The tests share the application's preferences, the
 * cyrodor.cmp.baseUrl system property and ConsentApi.cachedGvl. The backend test points the client
 * at the stub server's error path and waits on the callbacks, which arrive on OkHttp's threads.
 */
package app.consent

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.currentComposer
import com.cyrodor.cmp.ComposeNodes
import com.cyrodor.cmp.StubServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The parsing and decision rules the screens and the consent routing rest on. */
@RunWith(RobolectricTestRunner::class)
class ConsentRulesTest {
    @Test
    fun configParsingPrefersShowRejectAndNormalisesRegionFields() {
        // showReject false wins over showRejectButton true. The country comes back uppercased, the
        // regime lowercased, and an absent isUserEU stays null.
        val config = ConfigJsonParser.parseConsentConfig(
            JSONObject("""{"showReject": false, "showRejectButton": true, "userCountry": "us", "usRegime": "US-NAT"}""")
        )
        assertEquals(false, config.showRejectButton)
        assertEquals("US", config.userCountry)
        assertEquals("us-nat", config.usRegime)
        assertNull(config.isUserEU)
    }

    @Test
    fun usRegimeNeedsOneRealSignalAndIgnoresPlaceholders() {
        // With DE as the country, the regime "n/a" and the padded state " undefined " count as
        // placeholders, so there is no US signal. A real usState such as CA is enough on its own.
        val placeholders = ConfigJsonParser.parseConsentConfig(JSONObject("""{"userCountry": "DE", "usRegime": "n/a", "usState": " undefined "}"""))
        assertFalse(RegimeUtils.isUsRegime(placeholders))
        assertTrue(RegimeUtils.isUsRegime(ConfigJsonParser.parseConsentConfig(JSONObject("""{"userCountry": "DE", "usState": "CA"}"""))))
    }

    @Test
    fun storedDecisionFlagAcceptsBooleansNumbersAndWords() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences("nxg_cmp_prefs", Context.MODE_PRIVATE)
        // Clears the preferences, stores the value with the type it has, and commits synchronously
        // so that hasStoredDecision sees it. A null value leaves the key absent.
        fun stored(value: Any?): Boolean {
            prefs.edit().clear().apply {
                when (value) {
                    is Boolean -> putBoolean("cyrodor_cmp_decision", value)
                    is Int -> putInt("cyrodor_cmp_decision", value)
                    is String -> putString("cyrodor_cmp_decision", value)
                }
            }.commit()
            return ConsentStorage.hasStoredDecision(app)
        }
        // true, 1 and " Yes " (after trimming) read as a stored decision. 2, "no" and an absent
        // key do not.
        assertEquals(listOf(true, true, true, false, false, false), listOf(stored(true), stored(1), stored(" Yes "), stored(2), stored("no"), stored(null)))
    }

    @Test
    fun stacksDropBadIdsTrimTheirDescriptionAndSortById() {
        // The entry with id 0 is dropped. The rest are sorted to ids 4 then 9, and " Ads. " loses
        // its spaces and trailing period to become "Ads".
        val stacks = GvlParser.parseStacks(JSONObject("""{"stacks": {
            "9": {"id": 9, "name": "B", "description": " Ads. ", "purposes": [2, 3]},
            "0": {"id": 0, "name": "bad"},
            "4": {"id": 4, "name": "A", "description": "Measure", "purposes": [7], "specialFeatures": [1]}}}"""))
        assertEquals(listOf(4, 9), stacks.map { it.id })
        assertEquals("Ads", stacks[1].desc)
        assertEquals(listOf(2, 3), stacks[1].purposes)
    }

    @Test
    fun tcStringCarriesEveryVectorAndDropsVendorsOutsideTheList() {
        // Arguments are purpose consents [1, 4], purpose legitimate interests [2, 7], special
        // feature [1], vendor consents [3, 900] and vendor legitimate interest [755]. The listed
        // vendors are [1, 3, 755], followed by language, vendor list version 42, policy version 4
        // and country DE.
        val tc = com.iabtcf.decoder.TCString.decode(
            TcStringHelper.buildConsentString(listOf(1, 4), listOf(2, 7), listOf(1), listOf(3, 900), listOf(755), listOf(1, 3, 755), "EN", 42, 4, "DE")
        )
        val vectors = TcStringHelper.decodeVectors(tc)
        assertEquals(setOf(1, 4), vectors.purposesConsent)
        assertEquals(setOf(2, 7), vectors.purposesLegitimateInterest)
        // Vendor 900 is not among the listed ids, so only vendor 3 keeps its consent.
        assertEquals(setOf(3), vectors.vendorsConsent)
        assertEquals(setOf(1), vectors.specialFeatureOptIns)
        assertEquals("DE", tc.publisherCC)
    }

    @Test
    fun errorStatusesAreFailuresAndKeepTheCachedVendorList() {
        // assertSame compares identity, so the failed fetch must leave this exact object in place.
        val cached = JSONObject()
        ConsentApi.cachedGvl = cached
        // The stub answers 404 with a JSON body under this base.
        System.setProperty("cyrodor.cmp.baseUrl", StubServer.baseUrl + "/missing")
        // Both callbacks run on OkHttp threads, so their results are collected in a blocking
        // queue. A null result is turned into "failed". Each poll waits up to 30 seconds and
        // yields null on timeout, which fails the comparison.
        val results = LinkedBlockingQueue<Any>()
        ConsentApi.fetchGvl { results.put(it ?: "failed") }
        ConsentApi.fetchBrandingConfig(Robolectric.buildActivity(Activity::class.java).get(), "demo-eu") { results.put(it ?: "failed") }
        assertEquals(listOf("failed", "failed"), List(2) { results.poll(30, TimeUnit.SECONDS) })
        assertSame(cached, ConsentApi.cachedGvl)
    }

    @Test
    fun aTapFlipsTheSwitchOnce() {
        // One click must leave the switch on. A click handled twice would leave it where it began.
        val toggle = ToggleSwitch(RuntimeEnvironment.getApplication())
        toggle.performClick()
        assertTrue(toggle.isOn)
    }

    @Test
    fun viewDetailsLambdaDrawsItsButton() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The lambda is called directly with the row scope, the current composer and 0. The test
        // only waits for its label to appear.
        activity.setContent { Row { ViewDetailsLambdas.viewDetailsButton(this, currentComposer, 0) } }
        StubServer.await("button") { "View details" in ComposeNodes.texts(activity) }
    }

    @Test
    fun malformedSectionStringsDecodeToNothing() {
        // '*' is outside the alphabet, so decode returns null before reading the version.
        assertNull(SectionDecoder.decode("not*base64"))
    }
}
