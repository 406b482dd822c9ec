package app.consent

import android.app.Activity
import android.content.Context
import java.io.IOException
import java.util.UUID
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/** Logging of the consent package; silent, like CyroDorCMP's own log. */
internal fun log(tag: String, msg: String) {
}

/**
 * Client of the consent backend. The base URL is the system property cyrodor.cmp.baseUrl, so a
 * host or test can point it at another server; otherwise the service's own address.
 */
object ConsentApi {
    val baseUrl: String
        get() = System.getProperty("cyrodor.cmp.baseUrl") ?: "https://api.consent-service.example"

    private val client = OkHttpClient()

    // The vendor list from the last successful fetchGvl, set by GvlFetchCallback.
    @Volatile
    var cachedGvl: JSONObject? = null

    fun fetchBrandingConfig(activity: Activity, id: String, callback: (BrandingConfig?) -> Unit) {
        val request = Request.Builder().url("$baseUrl/v1/settings/$id").build()
        client.newCall(request).enqueue(BrandingConfigCallback(callback))
    }

    fun fetchGvl(callback: (JSONObject?) -> Unit) {
        val request = Request.Builder().url("$baseUrl/v1/gvl").build()
        client.newCall(request).enqueue(GvlFetchCallback(callback))
    }

    // A random id made once per install and kept in the SDK's preferences.
    fun getUuid(context: Context): String {
        val prefs = context.getSharedPreferences("cyrodor_cmp_prefs", Context.MODE_PRIVATE)
        return prefs.getString("uuid", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("uuid", it).apply()
        }
    }

    fun postConsentEvent(activity: Activity, tcString: String, settingsId: String, action: String) {
        val body = JSONObject()
            .put("app_id", settingsId)
            .put("uuid", getUuid(activity))
            .put("action", action)
            .put("tc_string", tcString)
            .put("ts", System.currentTimeMillis())
        val request = Request.Builder()
            .url("$baseUrl/v1/consent/events")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        client.newCall(request).enqueue(AnalyticsCallback())
    }
}

/** Result of a fire-and-forget post: only logged. */
internal class AnalyticsCallback : Callback {
    override fun onFailure(call: Call, e: IOException) {
        log("API🔗", "🔗 Post failed: ${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {
        log("API🔗", "🔗 Post answered ${response.code}")
        response.close()
    }
}
