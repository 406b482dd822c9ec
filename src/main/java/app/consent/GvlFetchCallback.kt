/*
 * Receives the HTTP result of the vendor-list request and reports it to a single lambda: the
 * parsed JSON object on success, or null on network failure, an error status, an unparseable body
 * or a missing body.
 */
package app.consent

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

internal class GvlFetchCallback(
    private val callback: (JSONObject?) -> Unit
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        log("API🔗", "🔗 Failed to fetch GVL: ${e.message}")
        callback(null)
    }

    override fun onResponse(call: Call, response: Response) {
        // string() reads the whole body, and it can only be consumed once.
        val bodyString = response.body?.string()
        // An error status is a failure even when its body is JSON.
        if (bodyString != null && response.isSuccessful) {
            try {
                val gvl = JSONObject(bodyString)
                // The cache is set before the callback runs, so code reached from the callback
                // already sees the new value.
                ConsentApi.cachedGvl = gvl
                log("API🔗", "🔗 GVL successfully fetched and cached")
                callback(gvl)
            } catch (e: Exception) {
                log("API🔗", "🔗 Exception parsing GVL: ${e.message}")
                callback(null)
            }
        } else {
            log("API🔗", "🔗 No GVL in response, HTTP ${response.code}")
            callback(null)
        }
    }
}
