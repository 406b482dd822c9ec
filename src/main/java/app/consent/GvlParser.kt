/*
 * Turns a parsed vendor-list JSON object into vendor entries and stack previews. The "vendors",
 * "stacks" and "purposes" sections may each be either a JSON object keyed by id or a JSON array,
 * so each section is first flattened into a list of JSONObjects. parseVendors keeps only the ids
 * found in the caller's set. parseStacks uses "purposes" only when "stacks" yields nothing, then
 * sorts the result with StackComparator.
 */
package app.consent

import org.json.JSONArray
import org.json.JSONObject

internal object GvlParser {
    /**
     * The cast throws ClassCastException when json is not a JSONObject; a missing key or a
     * non-object value gives null.
     */
    fun getJsonObject(json: Any, key: String): JSONObject? = (json as JSONObject).optJSONObject(key)
    fun findJsonObject(json: Any, key: String): JSONObject? = (json as JSONObject).optJSONObject(key)
    /**
     * A JSONArray keeps every slot and uses optInt, so an entry such as "x" becomes 0, while a
     * List drops any non-Number entry; for example [3, "x"] gives [3, 0] as a JSONArray but [3] as
     * a List.
     */
    fun toIntList(value: Any?): List<Int> = when (value) {
        is org.json.JSONArray -> (0 until value.length()).map { value.optInt(it) }
        is List<*> -> value.mapNotNull { (it as? Number)?.toInt() }
        else -> emptyList()
    }

    /**
     * In the object form the id comes from the key string, and keys that are not integers are
     * skipped; in the array form a missing "id" reads as 0.
     */
    fun parseVendors(gvl: JSONObject, validVendorIds: Set<Int>): List<JSONObject> {
        val vendors = gvl.opt("vendors")

        return when (vendors) {
            is JSONObject -> vendors.keys().asSequence()
                .mapNotNull { key ->
                    key.toIntOrNull()?.takeIf { it in validVendorIds }?.let {
                        // A non-object value gives null and is dropped by mapNotNull.
                        vendors.optJSONObject(key)
                    }
                }.toList()

            is org.json.JSONArray -> (0 until vendors.length())
                .mapNotNull { idx ->
                    vendors.optJSONObject(idx)?.let { obj ->
                        val id = obj.optInt("id")
                        if (id in validVendorIds) obj else null
                    }
                }

            else -> emptyList()
        }
    }

    fun parseStacks(gvl: JSONObject): List<StackPreview> {
        val stacksJson = gvl.opt("stacks").let { stacksRaw ->
            when (stacksRaw) {
                is JSONObject -> stacksRaw.keys().asSequence().mapNotNull { getJsonObject(stacksRaw, it) }.toList()
                is JSONArray -> List(stacksRaw.length()) { idx -> stacksRaw.optJSONObject(idx) }
                else -> emptyList()
            }
        }.ifEmpty {
            // This fallback runs only when the stacks section is absent, of another type, or
            // empty.
            gvl.opt("purposes").let { purposesRaw ->
                when (purposesRaw) {
                    is JSONObject -> purposesRaw.keys().asSequence().mapNotNull { findJsonObject(purposesRaw, it) }.toList()
                    is JSONArray -> List(purposesRaw.length()) { idx -> purposesRaw.optJSONObject(idx) }
                    else -> emptyList()
                }
            }
        }

        return stacksJson.mapNotNull { stackJson ->
            val id = stackJson.optInt("id", -1)
            // The -1 default means entries with no "id", and entries with an id of zero or less,
            // are left out.
            if (id <= 0) return@mapNotNull null

            // The description is trimmed and then loses one trailing period, so " Ads. " becomes
            // "Ads".
            StackPreview(
                id = id,
                name = stackJson.optString("name", ""),
                desc = stackJson.optString("description", "")
                    .trim()
                    .removeSuffix("."),
                purposes = toIntList(stackJson.opt("purposes")),
                specialFeatures = toIntList(stackJson.opt("specialFeatures"))
            )
        }.sortedWith(StackComparator())
    }
}
