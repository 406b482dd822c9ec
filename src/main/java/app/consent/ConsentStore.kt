/*
 * Persists consent data in a private SharedPreferences file: a consent flag with its TC string,
 * and a vendor matrix stored as nested JSON. Each write uses its own editor and apply(), and
 * loadVendorMatrix reverses the layout that saveVendorMatrix writes.
 */
package app.consent

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

internal object ConsentStore {

    fun saveConsent(ctx: Activity, consent: Boolean, tcString: String?) {
        val prefs = ctx.getPrefs()
        with(prefs.edit()) {
            putBoolean("user_consent", consent)
            putString("tc_string", tcString)
            apply()
        }
    }
    /**
     * Persists the vendor matrix to SharedPreferences.
     */
    fun saveVendorMatrix(ctx: Activity, matrix: Map<Int, Map<Int, Boolean>>) {
        // Both key levels become strings because JSON object keys are strings, so {3={1=true}} is
        // stored as {"3":{"1":true}}.
        val json = JSONObject().apply {
            matrix.forEach { (vendorId, sfToggles) ->
                put(vendorId.toString(), JSONObject().apply {
                    sfToggles.forEach { (sfId, value) -> put(sfId.toString(), value) }
                })
            }
        }.toString()
        ctx.getPrefs().edit().putString("vendor_sf_matrix", json).apply()
    }
    /**
     * Loads the saved vendor matrix from SharedPreferences.
     */
    fun loadVendorMatrix(ctx: Activity): LinkedHashMap<Int, LinkedHashMap<Int, Boolean>> {
        val result = linkedMapOf<Int, LinkedHashMap<Int, Boolean>>()
        // With no saved matrix, the method returns an empty map rather than null.
        val raw = ctx.getPrefs().getString("vendor_sf_matrix", null) ?: return result
        // runCatching swallows parse errors, including a non-numeric key failing toInt(), so the
        // result keeps whatever entries were read before the failure.
        runCatching {
            val json = JSONObject(raw)
            json.keys().forEach { vendorKey ->
                val vendorId = vendorKey.toInt()
                // A vendor value that is not a JSON object is skipped, and inner values that are
                // not booleans read as false.
                val sfJson = json.optJSONObject(vendorKey) ?: return@forEach
                result[vendorId] = linkedMapOf<Int, Boolean>().also { sfMap ->
                    sfJson.keys().forEach { sfKey ->
                        sfMap[sfKey.toInt()] = sfJson.optBoolean(sfKey, false)
                    }
                }
            }
        }
        return result
    }

    fun clearVendorMatrix(ctx: Activity) {
        ctx.getPrefs().edit().remove("vendor_sf_matrix").apply()
    }

    /** Returns the shared preferences instance for this component. */
    fun Activity.getPrefs(): SharedPreferences =
        getSharedPreferences("cyrodor_cmp_prefs", Context.MODE_PRIVATE)
}
