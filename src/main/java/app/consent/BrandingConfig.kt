/*
 * The publisher's consent configuration as ConfigJsonParser reads it from the backend. It is
 * written to a Parcel in the order ConsentConfigCreator, exposed as CREATOR, reads it back.
 */
package app.consent

import android.os.Parcel
import android.os.Parcelable

/**
 * Every field is sent through the Parcel, so adding, removing or reordering a field means changing
 * writeToParcel and ConsentConfigCreator together.
 */
data class BrandingConfig(
    val logoUrl: String?,
    val brandColor: String?,
    val privacyUrl: String?,
    val layout: String?,
    val bannerText: String?,
    val acceptButtonText: String?,
    val rejectButtonText: String?,
    val showRejectButton: Boolean,
    val manageButtonText: String?,
    val secondLayerEnabled: Boolean,
    val useRoundedCorners: Boolean,
    val bannerPosition: String?,
    val privacyPolicyAsset: String?,
    val showCustomizeButton: Boolean,
    val customizeLinkId: String?,
    val selectedVendorIds: ArrayList<Int>?,
    val selectedPurposesIds: ArrayList<Int>?,
    val vendorListVersion: Int?,
    val configVersion: Int?,
    val publisherCC: String?,
    val consentMode: Boolean,
    val userCountry: String?,
    val usRegime: String?,
    val usState: String?,
    val isUserEU: Boolean?,
    val gpc: Boolean?
) : Parcelable {

    /**
     * Fields are written in declaration order. ConsentConfigCreator must read them in exactly this
     * order, or every later field is read from the wrong position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A non-null Boolean takes one int, 1 or 0. Kotlin picks this overload for the non-null
        // flags and the Boolean? overload below for isUserEU and gpc.
        fun writeBoolean(value: Boolean) = dest.writeInt(if (value) 1 else 0)
        // A nullable list starts with a presence flag. Null writes 0. Otherwise the code writes 1,
        // the size, then each id: [3, 7] writes 1, 2, 3, 7, and an empty list writes 1, 0.
        fun writeList(list: List<Int>?) {
            if (list == null) dest.writeInt(0) else {
                dest.writeInt(1)
                dest.writeInt(list.size)
                list.forEach { dest.writeInt(it) }
            }
        }
        // The presence flag keeps null apart from zero: null writes 0, while 0 writes 1, 0.
        fun writeInt(value: Int?) {
            if (value == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeInt(value) }
        }
        // A nullable Boolean reuses the nullable-Int form: null writes 0, true writes 1, 1, and
        // false writes 1, 0.
        fun writeBoolean(value: Boolean?) = writeInt(value?.let { if (it) 1 else 0 })
        // The first seven strings go out in this fixed order. writeString also accepts null.
        listOf(logoUrl, brandColor, privacyUrl, layout, bannerText, acceptButtonText, rejectButtonText)
            .forEach { dest.writeString(it) }
        writeBoolean(showRejectButton)
        dest.writeString(manageButtonText)
        writeBoolean(secondLayerEnabled)
        writeBoolean(useRoundedCorners)
        dest.writeString(bannerPosition)
        dest.writeString(privacyPolicyAsset)
        writeBoolean(showCustomizeButton)
        dest.writeString(customizeLinkId)
        writeList(selectedVendorIds)
        writeList(selectedPurposesIds)
        writeInt(vendorListVersion)
        writeInt(configVersion)
        dest.writeString(publisherCC)
        writeBoolean(consentMode)
        dest.writeString(userCountry)
        dest.writeString(usRegime)
        dest.writeString(usState)
        // isUserEU and gpc are nullable, so each takes the two-int form, unlike consentMode.
        writeBoolean(isUserEU)
        writeBoolean(gpc)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BrandingConfig> = ConsentConfigCreator()
    }
}
