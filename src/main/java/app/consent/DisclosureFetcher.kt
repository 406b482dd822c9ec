/*
 * Downloads a storage disclosure document from a fixed URL and maps its JSON onto
 * StorageDisclosureModel with Gson.
 */
package app.consent

import com.google.gson.Gson
import com.cyrodor.cmp.models.StorageDisclosureModel
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient
import okhttp3.Request

class DisclosureFetcher(private val scope: CoroutineScope, private val url: String) {
    // Any failure (network, parsing) yields null.
    suspend fun fetch(): StorageDisclosureModel? = try {
        val client = OkHttpClient()
        val req = Request.Builder().url(url).build()
        // use closes the response even when reading or parsing throws, and a missing body becomes
        // an empty string before parsing.
        client.newCall(req).execute().use { resp ->
            val body = resp.body?.string() ?: ""
            Gson().fromJson(body, StorageDisclosureModel::class.java)
        }
    } catch (t: Throwable) {
        null
    }
}
