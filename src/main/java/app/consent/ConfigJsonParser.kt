/*
 * Turns a consent configuration JSON object into a BrandingConfig. Two helpers clean up loose
 * input: one drops blank or placeholder strings and the other collects integers from arrays of
 * mixed types. Absent keys become null or fixed defaults, so the resulting config never needs the
 * raw JSON again.
 */
package app.consent

import java.util.Locale
import org.json.JSONObject

internal object ConfigJsonParser {
    // Returns the trimmed value, or null when it is blank or a placeholder such as "null" or "n/a".
    fun optMeaningfulString(json: JSONObject, key: String): String? {
        // The empty fallback makes a missing key and an empty value behave alike; non-string
        // values come back as their text.
        val value = json.optString(key, "").trim()
        if (value.isEmpty()) return null
        // Matching is case-insensitive, but the caller gets the original casing: " N/A " trims to
        // "N/A" and becomes null, while " Us " returns "Us".
        return when (value.lowercase(Locale.ROOT)) {
            "undefined", "null", "na", "n/a" -> null
            else -> value
        }
    }

    /**
     * Numbers are truncated and numeric strings parsed, so [3.9, "12", "x", true] yields [3, 12];
     * "12.0" fails toIntOrNull and is dropped.
     */
    fun optIntList(json: JSONObject, key: String): ArrayList<Int>? {
        val arr = json.optJSONArray(key) ?: return null
        val out = ArrayList<Int>()
        for (i in 0 until arr.length()) {
            val raw = arr.opt(i)
            val parsed = when (raw) {
                is Number -> raw.toInt()
                is String -> raw.toIntOrNull()
                else -> null
            }
            if (parsed != null) out.add(parsed)
        }
        // An array with no usable entries returns null, the same as a missing key, so callers
        // cannot tell the two apart.
        return if (out.isEmpty()) null else out
    }

    fun parseConsentConfig(json: JSONObject): BrandingConfig {
        val selectedVendors = optIntList(json, "selectedVendorIds")
        val selectedPurposes = optIntList(json, "selectedPurposesIds")
        // Country and state codes are uppercased and the regime lowercased, so later comparisons
        // need no case handling.
        val publisherCc = optMeaningfulString(json, "publisherCC")?.uppercase(Locale.ROOT)
        // "showReject" wins whenever the key exists, even if its value is not a boolean, in which
        // case the default true applies; "showRejectButton" is read only when it is absent.
        val showReject = if (json.has("showReject")) {
            json.optBoolean("showReject", true)
        } else {
            json.optBoolean("showRejectButton", true)
        }
        // has() keeps a missing version null; a present but non-numeric value becomes 0 through
        // optInt.
        val vendorListVersion = if (json.has("vendorListVersion")) json.optInt("vendorListVersion") else null
        val configVersion = if (json.has("configVersion")) json.optInt("configVersion") else null
        val consentMode = json.optBoolean("consentMode", true)
        val userCountry = optMeaningfulString(json, "userCountry")?.uppercase(Locale.ROOT)
        val usRegime = optMeaningfulString(json, "usRegime")?.lowercase(Locale.ROOT)
        val usState = optMeaningfulString(json, "usState")?.uppercase(Locale.ROOT)
        val isUserEU = if (json.has("isUserEU")) json.optBoolean("isUserEU") else null
        // "gpc" is preferred over "globalPrivacyControl"; null means neither key was sent.
        val gpc = if (json.has("gpc")) json.optBoolean("gpc") else if (json.has("globalPrivacyControl")) json.optBoolean("globalPrivacyControl") else null
        // Unlike optMeaningfulString, these fields only drop blanks, so a literal "null" or "n/a"
        // survives. bannerPosition falls back to "bottom" and is not blank-filtered.
        return BrandingConfig(
            logoUrl = json.optString("logoUrl", "").takeIf { it.isNotBlank() },
            brandColor = json.optString("brandColor", "").takeIf { it.isNotBlank() },
            privacyUrl = json.optString("privacyUrl", "").takeIf { it.isNotBlank() },
            layout = json.optString("layout", "").takeIf { it.isNotBlank() },
            bannerText = json.optString("bannerText", "").takeIf { it.isNotBlank() },
            acceptButtonText = json.optString("acceptButtonText", "").takeIf { it.isNotBlank() },
            rejectButtonText = json.optString("rejectButtonText", "").takeIf { it.isNotBlank() },
            showRejectButton = showReject,
            manageButtonText = json.optString("manageButtonText", "").takeIf { it.isNotBlank() },
            secondLayerEnabled = json.optBoolean("secondLayerEnabled", true),
            useRoundedCorners = json.optBoolean("useRoundedCorners", true),
            bannerPosition = json.optString("bannerPosition", "bottom"),
            privacyPolicyAsset = json.optString("privacyPolicyAsset", "").takeIf { it.isNotBlank() },
            showCustomizeButton = json.optBoolean("showCustomizeButton", true),
            customizeLinkId = json.optString("customizeLinkId", "").takeIf { it.isNotBlank() },
            selectedVendorIds = selectedVendors,
            selectedPurposesIds = selectedPurposes,
            vendorListVersion = vendorListVersion,
            configVersion = configVersion,
            publisherCC = publisherCc,
            consentMode = consentMode,
            userCountry = userCountry,
            usRegime = usRegime,
            usState = usState,
            isUserEU = isUserEU,
            gpc = gpc
        )
    }
}
