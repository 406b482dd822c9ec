/*
 * Holds one consent purpose and writes it to a Parcel as an int followed by two strings.
 * PurposeModelCreator, exposed as CREATOR, reads it back.
 */
package app.consent

import android.os.Parcel
import android.os.Parcelable

data class PurposeModel(
    val purposeId: Int,
    val purposeName: String,
    val purposeDescription: String
) : Parcelable {
    /**
     * This write order must match the reads in createFromParcel, or the fields come back shifted.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeInt(purposeId)
            writeString(purposeName)
            writeString(purposeDescription)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PurposeModel> = PurposeModelCreator()
    }

    override fun toString(): String {
        return "PurposeModel(purposeId=$purposeId, purposeName=$purposeName, purposeDescription=$purposeDescription)"
    }
}
