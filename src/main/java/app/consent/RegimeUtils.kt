/*
 * Resolves region and regime settings. normalizeRegion folds alias spellings onto canonical
 * hyphenated keys. nullIfPlaceholder turns blank or placeholder strings into null, and isUsRegime
 * applies that filter to three branding fields to decide whether US handling applies.
 */
package app.consent

/*===========================
 * Region/regime resolver
 *===========================*/
object RegimeUtils {
    /** Maps region aliases (any case, with '-', '_' or no separator) to their canonical key. */
    fun normalizeRegion(raw: String): String {
        // Trimming and lowercasing first lets spelling variants match. For example, " US_CA "
        // becomes "us_ca" and then maps to "us-ca".
        val v = raw.trim().lowercase()
        return when (v) {
            // US national aliases
            "usnat", "us_nat", "us-nat" -> "us-nat"

            // US state aliases
            "us-ca", "usca", "us_ca" -> "us-ca"
            "us-tx", "ustx", "us_tx" -> "us-tx"
            "us-va", "usva", "us_va" -> "us-va"
            "us-co", "usco", "us_co" -> "us-co"
            "us-ut", "usut", "us_ut" -> "us-ut"
            "us-ct", "usct", "us_ct" -> "us-ct"
            "us-or", "usor", "us_or" -> "us-or"
            "us-de", "usde", "us_de" -> "us-de"
            "us-mt", "usmt", "us_mt" -> "us-mt"
            "us-mn", "usmn", "us_mn" -> "us-mn"
            "us-ia", "usia", "us_ia" -> "us-ia"
            "us-in", "usin", "us_in" -> "us-in"
            "us-tn", "ustn", "us_tn" -> "us-tn"
            "us-nj", "usnj", "us_nj" -> "us-nj"
            "us-md", "usmd", "us_md" -> "us-md"
            "us-ky", "usky", "us_ky" -> "us-ky"

            else -> v // unknown values pass through trimmed and lowercased
        }
    }

    /** Convert configured values/placeholders (null, "undefined", etc.) into usable strings. */
    fun nullIfPlaceholder(s: String?): String? {
        val t = s?.trim()
        // Whitespace-only input is empty after trimming, so it returns null here as well.
        if (t.isNullOrEmpty()) return null
        val lower = t.lowercase()
        // The placeholder check ignores case, but the returned value keeps its original case and
        // is only trimmed. For example, " N/A " gives null, while " Texas " gives "Texas".
        return if (lower == "undefined" || lower == "na" || lower == "n/a" || lower == "none" || lower == "null") null else t
    }

    fun isUsRegime(cfg: BrandingConfig): Boolean {
        val uc = nullIfPlaceholder(cfg.userCountry)?.uppercase()
        val ur = nullIfPlaceholder(cfg.usRegime)
        val us = nullIfPlaceholder(cfg.usState)
        // Any one signal is enough. For example, userCountry "DE" with usState "CA" still returns
        // true.
        return uc == "US" || ur != null || us != null
    }
}
