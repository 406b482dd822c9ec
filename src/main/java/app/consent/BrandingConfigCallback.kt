/*
 * Handles the HTTP result of the branding configuration request by parsing the body into a
 * BrandingConfig and giving it to one lambda. It gives null on network failure, an error status, a
 * missing body, or any error while parsing the JSON or the config.
 */
package app.consent

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

internal class BrandingConfigCallback(
    private val callback: (BrandingConfig?) -> Unit
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        log("API🔗", "🔗 Failed to fetch BrandingConfig: ${e.message}")
        callback(null)
    }

    override fun onResponse(call: Call, response: Response) {
        // The body can be read only once, so it is stored in a local before parsing.
        val bodyString = response.body?.string()
        // An error status is a failure even when its body is JSON.
        if (bodyString != null && response.isSuccessful) {
            try {
                val json = JSONObject(bodyString)
                // Anything ConfigJsonParser throws is caught below and passed on as null instead
                // of a partial config.
                val config = ConfigJsonParser.parseConsentConfig(json)
                log("API🔗", "🔗 BrandingConfig successfully fetched and parsed")
                callback(config)
            } catch (e: Exception) {
                log("API🔗", "🔗 Exception parsing BrandingConfig: ${e.message}")
                callback(null)
            }
        } else {
            log("API🔗", "🔗 No BrandingConfig in response, HTTP ${response.code}")
            callback(null)
        }
    }
}
