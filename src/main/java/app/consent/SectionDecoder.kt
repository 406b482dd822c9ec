/*
 * Converts between integers and the bit lists of the US national section. writeBits and
 * writeNotice append fixed-width fields for the encoder. decode turns each base64url character
 * into six bits with the same writeBits, then moves a single cursor through those bits, reading
 * each field most significant bit first in the section's fixed order. It returns null on an
 * unknown character, a version other than 1, or bits that run out before a required field.
 */
package app.consent

/**
 * Bit writing for the US national section that ConsentStorage encodes, and decode, which reads
 * that layout back from the base64url section string into a USNatV1Model.
 */
internal object SectionDecoder {
    /**
     * A character's index is its six-bit value. For example, 'B' is index 1 and gives 000001.
     */
    private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"

    fun writeBits(value: Int, bitCount: Int, out: MutableList<Int>) {
        val builder = BitSequenceBuilder(bitCount)
        builder.appendBits(value, bitCount)
        @Suppress("UNCHECKED_CAST")
        out.addAll(builder.bits as List<Int>)
    }

    // A null notice is written as NOT_APPLICABLE.
    fun writeNotice(notice: ConsentNotice?, out: MutableList<Int>) =
        writeBits((notice ?: ConsentNotice.NOT_APPLICABLE).value, 2, out)

    // Returns null for an empty or malformed string, or a version other than 1.
    fun decode(section: String): USNatV1Model? {
        // Each character carries six bits, so the list is sized for that up front.
        val bits = ArrayList<Int>(section.length * 6)
        for (ch in section) {
            val index = ALPHABET.indexOf(ch)
            // A character outside the alphabet, such as '*' or '=' padding, rejects the whole
            // string.
            if (index < 0) return null
            writeBits(index, 6, bits)
        }
        var position = 0
        // Returns null without moving the cursor when fewer than count bits remain. Otherwise it
        // shifts the bits into value one by one.
        fun read(count: Int): Int? {
            if (position + count > bits.size) return null
            var value = 0
            repeat(count) { value = (value shl 1) or bits[position++] }
            return value
        }
        // Two-bit values map through ConsentNotice.of, so the unused value 3 becomes
        // NOT_APPLICABLE.
        fun notice() = read(2)?.let { ConsentNotice.of(it) }
        // The notices are read in order. If any of them runs out of bits, the whole list is null.
        fun notices(count: Int) = List(count) { notice() }.takeIf { list -> list.none { it == null } }?.filterNotNull()

        // The first six bits are the version, and only 1 is accepted.
        if (read(6) != 1) return null
        val model = USNatV1Model(
            sharingNotice = notice() ?: return null,
            saleOptOutNotice = notice() ?: return null,
            sharingOptOutNotice = notice() ?: return null,
            targetedAdvertisingOptOutNotice = notice() ?: return null,
            sensitiveDataProcessingOptOutNotice = notice() ?: return null,
            sensitiveDataLimitUseNotice = notice() ?: return null,
            saleOptOut = notice() ?: return null,
            sharingOptOut = notice() ?: return null,
            targetedAdvertisingOptOut = notice() ?: return null,
            sensitiveDataProcessing = notices(12) ?: return null,
            knownChildSensitiveDataConsents = notices(2) ?: return null,
            personalDataConsents = notice() ?: return null,
            mspaCoveredTransaction = notice() ?: return null,
            mspaOptOutOptionMode = notice() ?: return null,
            mspaServiceProviderMode = notice() ?: return null,
        )
        // These two bits are skipped, but they must still be present.
        read(2) ?: return null
        // The GPC part is optional. If the bits end here, read returns null, null == 1 is false,
        // and the model records that no segment was included. A missing gpc bit likewise becomes
        // false.
        model.gpcSegmentIncluded = read(1) == 1
        if (model.gpcSegmentIncluded == true) model.gpc = read(1) == 1
        return model
    }
}
