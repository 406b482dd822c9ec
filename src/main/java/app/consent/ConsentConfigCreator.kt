/*
 * Rebuilds a BrandingConfig from a Parcel by reading each field in a fixed order that must exactly
 * match the order used to write it. Booleans travel as ints where any nonzero value means true.
 * Nullable lists, Ints and Booleans are each preceded by a presence int, where 0 means null and
 * nothing more is read for that field.
 */
package app.consent

import android.os.Parcel
import android.os.Parcelable

internal class ConsentConfigCreator : Parcelable.Creator<BrandingConfig> {
    /**
     * Because every read advances the parcel, reordering or skipping one read shifts all fields
     * after it.
     */
    override fun createFromParcel(parcel: Parcel): BrandingConfig = parcel.let { parcelly ->

        fun readNullableString() = parcelly.readString()
        BrandingConfig(
            logoUrl = readNullableString(),
            brandColor = readNullableString(),
            privacyUrl = readNullableString(),
            layout = readNullableString(),
            bannerText = readNullableString(),
            acceptButtonText = readNullableString(),
            rejectButtonText = readNullableString(),
            showRejectButton = parcelly.readInt() != 0,
            manageButtonText = readNullableString(),
            secondLayerEnabled = parcelly.readInt() != 0,
            useRoundedCorners = parcelly.readInt() != 0,
            bannerPosition = readNullableString(),
            privacyPolicyAsset = readNullableString(),
            showCustomizeButton = parcelly.readInt() != 0,
            customizeLinkId = readNullableString(),
            selectedVendorIds = if (parcelly.readInt() == 0) null else {
                // After the presence flag come the element count and then the elements: [3, 7] is
                // read as 1, 2, 3, 7.
                val count = parcelly.readInt()
                ArrayList<Int>(count).apply { repeat(count) { add(parcelly.readInt()) } }
            },
            selectedPurposesIds = if (parcelly.readInt() == 0) null else {
                val count = parcelly.readInt()
                ArrayList<Int>(count).apply { repeat(count) { add(parcelly.readInt()) } }
            },
            vendorListVersion = if (parcelly.readInt() == 0) null else parcelly.readInt(),
            configVersion = if (parcelly.readInt() == 0) null else parcelly.readInt(),
            publisherCC = readNullableString(),
            consentMode = parcelly.readInt() != 0,
            userCountry = readNullableString(),
            usRegime = readNullableString(),
            usState = readNullableString(),
            isUserEU = if (parcelly.readInt() == 0) null else parcelly.readInt() != 0,
            gpc = if (parcelly.readInt() == 0) null else parcelly.readInt() != 0
        )
    }

    /**
     * Required by Parcelable.Creator; the slots start as null.
     */
    override fun newArray(size: Int): Array<BrandingConfig?> = arrayOfNulls(size)
}
