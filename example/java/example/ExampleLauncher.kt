/*
 * Runs the example host under Robolectric against the stub consent server (the system property
 * cyrodor.cmp.baseUrl), presses the button for the chosen action on the SDK's real screen and
 * prints what was stored and routed. Choices: accept, reject, customize (purpose 2 on, then Save),
 * us-sale (US screen: opt out of sale and sharing, then Accept).
 */
package example

import android.content.Context
import android.content.Intent
import app.consent.ConsentStorage
import app.consent.ToggleSwitch
import com.adjust.sdk.Adjust
import com.appsflyer.AppsFlyerLib
import com.cyrodor.cmp.ComposeNodes
import com.cyrodor.cmp.StubServer
import com.google.firebase.analytics.FirebaseAnalytics
import com.iabtcf.decoder.TCString
import io.branch.referral.Branch
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Stores the choice from the first argument, or accept when there is none, as a system property,
 * because ExampleRun is started through JUnitCore and Robolectric and receives no arguments. Each
 * failure's trace is printed, and the exit code is 0 on success and 1 otherwise.
 */
fun main(args: Array<String>) {
    System.setProperty("example.choice", args.firstOrNull() ?: "accept")
    val result = JUnitCore().run(ExampleRun::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/**
 * The Robolectric runner supplies the Android environment that the activities, the shared
 * preferences and Compose need.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        // Reads back the value that main stored before starting JUnit.
        val choice = System.getProperty("example.choice")
        // Only us-sale uses the settings id demo-us. Every other choice uses demo-eu, which
        // ExampleActivity reads from this extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
            .putExtra("settingsId", if (choice == "us-sale") "demo-us" else "demo-eu")
        // setup drives onCreate, which calls CyroDorCMP.initialize. The SDK starts its screen
        // asynchronously, so the next line waits for it.
        val host = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
        StubServer.await("SDK screen") { shadowOf(host).peekNextStartedActivity() != null }
        val started = shadowOf(host).nextStartedActivity
        // The screen's class is known only from the started intent's component, so it is loaded by
        // name and built with that same intent to keep its extras.
        val screen = Robolectric.buildActivity(Class.forName(started.component!!.className).asSubclass(android.app.Activity::class.java), started).setup().get()
        // The US screen first shows Manage Choices and the EU banner first shows Accept All.
        // Clicks only work once that text has been composed.
        val first = if (choice == "us-sale") "Manage Choices" else "Accept All"
        StubServer.await("SDK content") { first in ComposeNodes.texts(screen) }
        when (choice) {
            "accept" -> ComposeNodes.click(screen, "Accept All")
            "reject" -> ComposeNodes.click(screen, "Reject All")
            "customize" -> {
                ComposeNodes.click(screen, "Manage Settings")
                StubServer.await("settings") { "Data Uses" in ComposeNodes.texts(screen) }
                // Switches are counted in layout order from 0, so index 2 is the third switch, the
                // one for purpose 2.
                ComposeNodes.views(screen.window.decorView, ToggleSwitch::class.java)[2].performClick()
                ComposeNodes.click(screen, "Save")
            }
            "us-sale" -> {
                ComposeNodes.click(screen, "Manage Choices")
                StubServer.await("US options") { "Accept" in ComposeNodes.texts(screen) }
                // Index 2 picks the third clickable node labelled YES, counted across every shown
                // window in tree order.
                ComposeNodes.click(screen, "YES", 2)
                ComposeNodes.click(screen, "Accept")
            }
            else -> error("unknown choice $choice")
        }
        // Stored values are read only after the screen has finished.
        StubServer.await("screen closed") { screen.isFinishing }

        // A US decision is kept in nxg_cmp_prefs under the GPP keys. An EU decision is kept in
        // cyrodor_cmp_prefs as tc_string.
        if (choice == "us-sale") {
            println("GPP string: " + host.getSharedPreferences("nxg_cmp_prefs", Context.MODE_PRIVATE).getString("IABGPP_GppString", null))
            println("US choices: " + ConsentStorage.loadChoices(host))
        } else {
            val tcString = host.getSharedPreferences("cyrodor_cmp_prefs", Context.MODE_PRIVATE).getString("tc_string", null)
            val tc = TCString.decode(tcString)
            println("TC string: $tcString")
            // Only purpose ids 1 through 24 are checked against the decoded consent bits.
            println("purposes consented: " + (1..24).filter { tc.purposesConsent.contains(it) })
            println("vendors consented: " + tc.vendorConsent.toList())
        }
        // The lines below print the state that consent routing left in each analytics SDK.
        println("Firebase consent: " + FirebaseAnalytics.getInstance(host).consent)
        println("Adjust: enabled=${Adjust.enabled} offline=${Adjust.offlineMode} params=${Adjust.sessionCallbackParameters}")
        println("AppsFlyer: stopped=${AppsFlyerLib.getInstance().stopped} consent=${AppsFlyerLib.getInstance().consentData}")
        println("Branch: trackingDisabled=${Branch.trackingDisabled} metadata=${Branch.getInstance().requestMetadata}")
    }
}
