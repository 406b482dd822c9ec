/*
 * Rebuilds a DataRetention from a Parcel by reading fields in the fixed order they must have been
 * written: a presence flag and an optional id, then two maps. Each map is stored as its size
 * followed by that many key and value pairs.
 */
package app.consent

import android.os.Parcel
import android.os.Parcelable

class DataRetentionCreator : Parcelable.Creator<DataRetention> {
    override fun newArray(size: Int): Array<DataRetention?> = arrayOfNulls(size)
    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: Parcel): DataRetention {
        // A flag of 0 yields a null id without reading further; any other flag is followed by the
        // id, so 1 then 42 gives 42.
        return DataRetention(
            stdRetention = if (parcel.readInt() == 0) null else parcel.readInt(),
            purposes = parcel.readInt().let { size ->
                LinkedHashMap<String?, Int>(size).apply {
                    repeat(size) {
                        put(parcel.readString(), parcel.readInt())
                    }
                } as Map<String, Int>
            },
            specialPurposes = parcel.readInt().let { size ->
                LinkedHashMap<String?, Int>(size).apply {
                    repeat(size) {
                        put(parcel.readString(), parcel.readInt())
                    }
                } as Map<String, Int>
            }

        )

    }

}
