package app.consent

import com.iabtcf.decoder.TCString
import com.iabtcf.encoder.TCStringEncoder
import com.iabtcf.utils.BitSetIntIterable
import java.time.Instant
import java.util.Base64

/** Builds and reads IAB TCF v2 TC strings through the iabtcf encoder and decoder. */
object TcStringHelper {

    data class Vectors(
        val purposesConsent: Set<Int>,
        val purposesLegitimateInterest: Set<Int>,
        val vendorsConsent: Set<Int>,
        val vendorsLegitimateInterest: Set<Int>,
        val specialFeatureOptIns: Set<Int>
    )

    // Vendors outside the vendor list (gvlVendorIds) are left out of the core string.
    fun buildConsentString(
        purposesConsent: Collection<Int>,
        purposesLi: Collection<Int>,
        specialFeatureOptIns: Collection<Int>,
        vendorsConsent: Collection<Int>,
        vendorsLi: Collection<Int>,
        gvlVendorIds: Collection<Int>,
        language: String,
        vendorListVersion: Int,
        tcfPolicyVersion: Int,
        publisherCC: String
    ): String {
        val now = Instant.now()
        return TCStringEncoder.newBuilder()
            .version(2)
            .created(now)
            .lastUpdated(now)
            .consentLanguage(language)
            .vendorListVersion(vendorListVersion)
            .tcfPolicyVersion(tcfPolicyVersion)
            .isServiceSpecific(true)
            .publisherCC(publisherCC)
            .addPurposesConsent(BitSetIntIterable.from(purposesConsent))
            .addPurposesLITransparency(BitSetIntIterable.from(purposesLi))
            .addSpecialFeatureOptIns(BitSetIntIterable.from(specialFeatureOptIns))
            .addVendorConsent(BitSetIntIterable.from(vendorsConsent.filter { it in gvlVendorIds }))
            .addVendorLegitimateInterest(BitSetIntIterable.from(vendorsLi.filter { it in gvlVendorIds }))
            .encode()
    }

    /**
     * One TC string segment: a 3-bit type (1 disclosed vendors, 2 allowed vendors), a 16-bit
     * highest vendor id of the universe, a 0 for bit-field encoding, then one bit per vendor id.
     */
    fun encodeVendorIdsBase64(type: Int, ids: Collection<Int>, universe: Collection<Int>): String {
        val maxVendorId = maxOf(universe.maxOrNull() ?: 0, ids.maxOrNull() ?: 0)
        val builder = BitSequenceBuilder(20 + maxVendorId)
        builder.appendBits(type, 3)
        builder.appendBits(maxVendorId, 16)
        builder.appendBits(0, 1)
        for (id in 1..maxVendorId) builder.appendBits(if (id in ids) 1 else 0, 1)
        while (builder.bits.size % 8 != 0) builder.appendBits(0, 1)
        val bytes = ByteArray(builder.bits.size / 8) { index ->
            (0 until 8).fold(0) { acc, bit -> (acc shl 1) or (builder.bits[index * 8 + bit] as Int) }.toByte()
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    fun decodeVectors(tc: TCString) = Vectors(
        tc.purposesConsent.toSet(),
        tc.purposesLITransparency.toSet(),
        tc.vendorConsent.toSet(),
        tc.vendorLegitimateInterest.toSet(),
        tc.specialFeatureOptIns.toSet()
    )
}
