/*
 * Holds retention periods as an optional standard value plus two per-purpose maps, and writes them
 * to a Parcel; CREATOR delegates reading to DataRetentionCreator.
 */
package app.consent

import android.os.Parcel
import android.os.Parcelable

data class DataRetention(
    val stdRetention: Int?,
    val purposes: Map<String, Int>,
    val specialPurposes: Map<String, Int>
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A 0 or 1 flag comes before the nullable value so the reader knows whether an int
        // follows.
        if (stdRetention == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(stdRetention)
        }

        // Each map is written as a count followed by key and value pairs; the reader must consume
        // the fields in this same order.
        dest.writeInt(purposes.size)
        for ((k, v) in purposes) {
            dest.writeString(k)
            dest.writeInt(v)
        }

        dest.writeInt(specialPurposes.size)
        for ((k, v) in specialPurposes) {
            dest.writeString(k)
            dest.writeInt(v)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataRetention> = DataRetentionCreator()
    }

    override fun describeContents(): Int = 0
}
