package com.cyrodor.cmp

import java.io.File
import java.net.URL
import org.json.JSONArray
import android.app.Activity
import androidx.activity.ComponentActivity
import com.cyrodor.cmp.ui.ConsentBannerActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs stubs/consent-server on a free port and points the SDK's base URL at it. */
object StubServer {
    private val process: Process by lazy {
        ProcessBuilder("python3", File("stubs/consent-server/server.py").absolutePath, "0")
            .redirectErrorStream(true).start()
            .also { p -> Runtime.getRuntime().addShutdownHook(Thread { p.destroy() }) }
    }
    val baseUrl: String by lazy {
        "http://127.0.0.1:" + process.inputStream.bufferedReader().readLine().substringAfterLast(' ')
    }

    /** Points the SDK at the stub and drops what an earlier test in this process loaded. */
    fun start() {
        System.setProperty("cyrodor.cmp.baseUrl", baseUrl)
        CyroDorCMP.branding = null
        CyroDorCMP.gvlJson = null
        CyroDorCMP.consentState = null
    }

    fun received(): JSONArray = JSONArray(URL("$baseUrl/v1/received").readText())

    /** Polls until the condition holds, running main-looper tasks meanwhile. */
    fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    // Initialize against the stub, open the banner the SDK starts and press its settings button.
    fun openBannerSettings(): Activity {
        start()
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        CyroDorCMP.initialize(host, "demo-eu")
        await("banner") { shadowOf(host).peekNextStartedActivity() != null }
        val banner = Robolectric.buildActivity(ConsentBannerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        await("banner content") { "Manage Settings" in ComposeNodes.texts(banner) }
        ComposeNodes.click(banner, "Manage Settings")
        await("settings") { "Data Uses" in ComposeNodes.texts(banner) }
        return banner
    }

    fun lastConsentEvent() = received().let { events ->
        (0 until events.length()).map { events.getJSONObject(it) }
            .last { it.getString("path") == "/v1/consent/events" }.getJSONObject("body")
    }
}
