/*
 * Persists US national privacy choices in one private preferences file and rebuilds them on load.
 * saveChoices writes a JSON snapshot first. It then builds a bit-packed section string through
 * encodeSection and toBase64Url, adds a header from encodeHeader, stores both, and sets a decision
 * flag. Last, it passes derived grant or deny states to the bridge object when the bridge is
 * enabled. loadChoices reverses this: it prefers the decoded section string, then the JSON
 * snapshot, then false, and derives the two allow flags when the snapshot lacks them.
 */
package app.consent

import android.content.Context
import com.cyrodor.cmp.CyroDorCMP
import org.json.JSONObject

object ConsentStorage {
    /**
     * Reads through the all map rather than getBoolean, so a flag stored as a Boolean, Number or
     * String is accepted without a cast error. For example, " Yes " trims and lowercases to "yes"
     * and gives true, the number 2 gives false, and a missing key gives false.
     */
    fun hasStoredDecision(ctx: Context): Boolean {
        val raw = ctx.getSharedPreferences("nxg_cmp_prefs", Context.MODE_PRIVATE)
            .all["cyrodor_cmp_decision"] ?: return false
        return when (raw) {
            is Boolean -> raw
            is Number -> raw.toInt() == 1
            is String -> raw.trim().lowercase() in listOf("1", "yes", "true")
            else -> false
        }
    }

    fun loadChoices(ctx: Context): USNatChoices {
        val prefs = ctx.getSharedPreferences("nxg_cmp_prefs", Context.MODE_PRIVATE)
        // The app's own key wins over IABGPP_7_String; when neither is present, the empty string
        // reaches the decoder.
        val storedString =
            prefs.getString("cyrodor_cmp_usnat", null)
                ?: prefs.getString("IABGPP_7_String", null)
                ?: ""

        // Only an exact YES counts as an opt-out, so NO, NOT_APPLICABLE or a null field all give
        // false. For sensitive processing, only the first entry is checked.
        val decoded = SectionDecoder.decode(storedString)?.let { model ->
            USNatDecodedChoices(
                model.saleOptOut == ConsentNotice.YES,
                model.sharingOptOut == ConsentNotice.YES,
                model.targetedAdvertisingOptOut == ConsentNotice.YES,
                model.sensitiveDataProcessing?.firstOrNull() == ConsentNotice.YES
            )
        }

        // Blank or malformed JSON yields no snapshot instead of throwing. has() is checked before
        // optBoolean so that a missing key becomes null and lets the fallbacks below apply, rather
        // than taking optBoolean's default of false.
        val stored = ctx.getSharedPreferences("nxg_cmp_prefs", Context.MODE_PRIVATE)
            .getString("cyrodor_cmp_usnat_choices", null)
            ?.takeIf { it.isNotBlank() }
            ?.let { raw -> runCatching { JSONObject(raw) }.getOrNull() }
            ?.let { json ->
                UsNatChoicesSnapshot(
                    saleOptOut = if (json.has("saleOptOut")) json.optBoolean("saleOptOut") else null,
                    sharingOptOut = if (json.has("sharingOptOut")) json.optBoolean("sharingOptOut") else null,
                    targetedAdvertisingOptOut = if (json.has("targetedAdvertisingOptOut")) json.optBoolean("targetedAdvertisingOptOut") else null,
                    sensitiveDataProcessingOptOut = if (json.has("sensitiveDataProcessingOptOut")) json.optBoolean("sensitiveDataProcessingOptOut") else null,
                    allowAnalytics = if (json.has("allowAnalytics")) json.optBoolean("allowAnalytics") else null,
                    allowAdvertising = if (json.has("allowAdvertising")) json.optBoolean("allowAdvertising") else null
                )
            }

        // A decoded model always yields non-null flags, so the snapshot only supplies these four
        // values when the string is missing or fails to decode. For example, with no decoded model
        // and a snapshot saleOptOut of true, baseSale is true.
        val baseSale = decoded?.saleOptOut ?: stored?.saleOptOut ?: false
        val baseSharing = decoded?.sharingOptOut ?: stored?.sharingOptOut ?: false
        val baseTargeted = decoded?.targetedAdvertisingOptOut ?: stored?.targetedAdvertisingOptOut ?: false
        val baseSensitive = decoded?.sensitiveDataProcessingOptOut ?: stored?.sensitiveDataProcessingOptOut ?: false

        // Both allow flags default to true only after a stored decision with no sale, sharing or
        // targeted opt-out; the sensitive opt-out plays no part. For example, a stored decision
        // plus a sharing opt-out gives false.
        val defaultAllow = hasStoredDecision(ctx) && !(baseSale || baseSharing || baseTargeted)

        // The allow flags come only from the JSON snapshot, never from the section string, and
        // fall back to defaultAllow.
        return USNatChoices(
            baseSale,
            baseSharing,
            baseTargeted,
            baseSensitive,
            stored?.allowAnalytics ?: defaultAllow,
            stored?.allowAdvertising ?: defaultAllow
        )
    }

    fun saveChoices(choices: USNatChoices, context: USRegimeContext) {
        val prefs = context.appContext.getSharedPreferences("nxg_cmp_prefs", Context.MODE_PRIVATE)
        // The snapshot is the only place the allow flags are kept; loadChoices reads them back
        // from this key.
        prefs.edit()
            .putString(
                "cyrodor_cmp_usnat_choices",
                JSONObject().apply {
                    put("saleOptOut", choices.saleOptOut)
                    put("sharingOptOut", choices.sharingOptOut)
                    put("targetedAdvertisingOptOut", choices.targetedAdvertisingOptOut)
                    put("sensitiveDataProcessingOptOut", choices.sensitiveDataProcessingOptOut)
                    put("allowAnalytics", choices.allowAnalytics)
                    put("allowAdvertising", choices.allowAdvertising)
                }.toString()
            )
            .apply()

        val yesNo = ConsentNotice.YES
        val noNotice = ConsentNotice.NO
        // Each true opt-out maps to YES and each false to NO, matching loadChoices, which reads
        // only YES as an opt-out.
        val saleNotice = if (choices.saleOptOut) yesNo else noNotice
        val sharingNotice = if (choices.sharingOptOut) yesNo else noNotice
        val targetedNotice = if (choices.targetedAdvertisingOptOut) yesNo else noNotice
        val sensitiveProcessingOptOut = if (choices.sensitiveDataProcessingOptOut) yesNo else noNotice

        // Parsed with the same lenient rules as hasStoredDecision, so an absent or unrecognised
        // value gives false.
        val gpcRaw = prefs.all["cyrodor_cmp_gpc"]
        val gpcBool = when (gpcRaw) {
            is Boolean -> gpcRaw
            is Number -> gpcRaw.toInt() == 1
            is String -> gpcRaw.trim().lowercase() in listOf("1", "yes", "true")
            else -> false
        }

        // The notice fields are fixed to YES, and the MSPA and child fields to NOT_APPLICABLE,
        // rather than taken from user input. The single sensitive choice is copied into all twelve
        // entries, and gpcSegmentIncluded is true, so encodeSection writes the GPC bit.
        val model = USNatV1Model(
            knownChildSensitiveDataConsents = listOf(ConsentNotice.NOT_APPLICABLE, ConsentNotice.NOT_APPLICABLE),
            mspaCoveredTransaction = ConsentNotice.NOT_APPLICABLE,
            mspaOptOutOptionMode = ConsentNotice.NOT_APPLICABLE,
            mspaServiceProviderMode = ConsentNotice.NOT_APPLICABLE,
            saleOptOut = saleNotice,
            sharingOptOut = sharingNotice,
            targetedAdvertisingOptOut = targetedNotice,
            saleOptOutNotice = yesNo,
            sharingOptOutNotice = yesNo,
            targetedAdvertisingOptOutNotice = yesNo,
            sensitiveDataLimitUseNotice = yesNo,
            sensitiveDataProcessingOptOutNotice = yesNo,
            sharingNotice = yesNo,
            personalDataConsents = ConsentNotice.NOT_APPLICABLE,
            sensitiveDataProcessing = List(12) { sensitiveProcessingOptOut },
            gpc = gpcBool,
            gpcSegmentIncluded = true,
        )

        val usnatString = encodeSection(model)

        // The header lists the one section id; the full string joins the header and the section
        // with a dot.
        val hdr = encodeHeader(listOf(7))
        val gpp = "$hdr.$usnatString"

        // The same section string goes under the IABGPP keys here and under the key loadChoices
        // reads first below, so the next load decodes what was written now.
        context.appContext.getSharedPreferences("nxg_cmp_prefs", Context.MODE_PRIVATE)
            .edit()
            .putString("IABGPP_HDR_GppString", hdr)
            .putString("IABGPP_7_String", usnatString)
            .putString("IABGPP_GppSID", "7")
            .putString("IABGPP_GppString", gpp)
            .apply()

        // Written after encoding, so hasStoredDecision reports true only once a choice has been
        // stored. apply() makes the values visible to later reads in this process at once, while
        // the disk write runs asynchronously.
        prefs.edit()
            .putString("cyrodor_cmp_usnat", usnatString)
            .putBoolean("cyrodor_cmp_decision", true)
            .apply()

        // Apply Google consent mode via the CyroDorCMP bridge
        val adStorage       = if (choices.allowAdvertising) "granted" else "denied"
        val analyticsStorage = if (choices.allowAnalytics)   "granted" else "denied"
        // Ad user data needs both allows, and ad personalization also needs no targeted opt-out.
        // For example, advertising allowed, analytics denied and no targeted opt-out gives ad
        // storage and personalization granted, but analytics and user data denied.
        val adUserData      = if (choices.allowAdvertising && choices.allowAnalytics) "granted" else "denied"
        val adPersonalization = if (choices.allowAdvertising && !choices.targetedAdvertisingOptOut) "granted" else "denied"
        // Skipped entirely when the bridge is disabled by config
        if (CyroDorCMP.gcmBridgeEnabled) {
            // The boolean is true exactly when allowAnalytics is true, since analyticsStorage is
            // only ever "granted" or "denied".
            CyroDorCMP.applyAnalyticsConsent(
                CyroDorCMP.appCtx,
                analyticsStorage.equals("granted", ignoreCase = true)
            )
            CyroDorCMP.routeConsentModes("US-GCM", GoogleConsentSnapshot(adStorage, analyticsStorage, adUserData, adPersonalization))
        }
    }

    // Serializes the USNat section (core fields followed by the GPC sub-section) into base64url.
    private fun encodeSection(model: USNatV1Model): String {
        // Each Int holds one bit, 0 or 1; the order of writes below fixes the layout a decoder
        // must read in.
        val bits = ArrayList<Int>(128)
        SectionDecoder.writeBits(1, 6, bits)
        SectionDecoder.writeNotice(model.sharingNotice, bits)
        SectionDecoder.writeNotice(model.saleOptOutNotice, bits)
        SectionDecoder.writeNotice(model.sharingOptOutNotice, bits)
        SectionDecoder.writeNotice(model.targetedAdvertisingOptOutNotice, bits)
        SectionDecoder.writeNotice(model.sensitiveDataProcessingOptOutNotice, bits)
        SectionDecoder.writeNotice(model.sensitiveDataLimitUseNotice, bits)
        SectionDecoder.writeNotice(model.saleOptOut, bits)
        SectionDecoder.writeNotice(model.sharingOptOut, bits)
        SectionDecoder.writeNotice(model.targetedAdvertisingOptOut, bits)
        // fitToSize ensures exactly twelve and then two entries of two bits each, so the layout
        // stays fixed even for a shorter, longer or null list.
        for (notice in fitToSize(model.sensitiveDataProcessing, 12)) {
            SectionDecoder.writeBits(notice.value, 2, bits)
        }
        for (notice in fitToSize(model.knownChildSensitiveDataConsents, 2)) {
            SectionDecoder.writeBits(notice.value, 2, bits)
        }
        SectionDecoder.writeNotice(model.personalDataConsents, bits)
        SectionDecoder.writeNotice(model.mspaCoveredTransaction, bits)
        SectionDecoder.writeNotice(model.mspaOptOutOptionMode, bits)
        SectionDecoder.writeNotice(model.mspaServiceProviderMode, bits)
        SectionDecoder.writeBits(1, 2, bits)
        // Comparing with false treats a null flag as included; when included, the next bit is 1
        // for gpc true and 0 for false or null.
        val gpcExcluded = model.gpcSegmentIncluded == false
        bits.add(if (gpcExcluded) 0 else 1)
        if (!gpcExcluded) {
            bits.add(if (model.gpc == true) 1 else 0)
        }
        return toBase64Url(bits)
    }

    // Truncates or pads with NOT_APPLICABLE to exactly the given size.
    private fun fitToSize(values: List<ConsentNotice>?, size: Int): List<ConsentNotice> {
        // For example, a three-element list with size 2 returns its first two entries, and null
        // with size 2 returns two NOT_APPLICABLE entries.
        val result = (values ?: emptyList()).toMutableList()
        if (result.size > size) {
            return result.take(size)
        }
        while (result.size < size) {
            result.add(ConsentNotice.NOT_APPLICABLE)
        }
        return result
    }

    private fun encodeHeader(sectionIds: List<Int>): String {
        // Sorting makes the header independent of caller order; the count is written before the
        // ids.
        val sortedIds = sectionIds.sorted()
        val bits = ArrayList<Int>(128)
        // Leading 6-bit field
        val leadingField = 1
        // Writes the most significant bit first: for 1, shifts 5 down to 1 give 0 and shift 0
        // gives 1, producing 000001.
        for (shift in 5 downTo 0) {
            bits.add(if (((leadingField shr shift) and 1) == 1) 1 else 0)
        }
        ZeckendorfSplitter.addZeckendorfTerms(sortedIds.size, bits)
        for (id in sortedIds) {
            ZeckendorfSplitter.addZeckendorfTerms(id, bits)
        }
        return toBase64Url(bits)
    }

    // Pads the bits with zeros to a multiple of 6 and maps each 6-bit group to a base64url character.
    private fun toBase64Url(bits: List<Int>): String {
        val padded = bits.toMutableList()
        // For example, 7 bits leave a remainder of 1, so 5 zeros are added to make 12 bits, which
        // produce 2 characters.
        val remainder = padded.size % 6
        if (remainder != 0) {
            repeat(6 - remainder) { padded.add(0) }
        }
        val builder = StringBuilder(padded.size / 6)
        var index = 0
        // Each pass shifts six bits in, first bit highest, so 0,0,0,0,1,1 gives 3, an index from 0
        // to 63 into the alphabet.
        while (index < padded.size) {
            var value = 0
            repeat(6) {
                value = (value shl 1) or padded[index]
                index++
            }
            builder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"[value])
        }
        return builder.toString()
    }
}

/** The JSON snapshot as read back: null where a key is missing, so loadChoices can fall back. */
private data class UsNatChoicesSnapshot(
    val saleOptOut: Boolean?,
    val sharingOptOut: Boolean?,
    val targetedAdvertisingOptOut: Boolean?,
    val sensitiveDataProcessingOptOut: Boolean?,
    val allowAnalytics: Boolean?,
    val allowAdvertising: Boolean?
)
