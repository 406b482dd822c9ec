/*
 * Rebuilds a PurposeModel from a Parcel by reading the id, name and description in the order that
 * writeToParcel writes them.
 */
package app.consent

import android.os.Parcel
import android.os.Parcelable

class PurposeModelCreator : Parcelable.Creator<PurposeModel> {
    override fun newArray(size: Int): Array<PurposeModel?> = arrayOfNulls(size)

    /**
     * A null string in the parcel makes !! throw a NullPointerException.
     */
    override fun createFromParcel(parcel: Parcel): PurposeModel =
        PurposeModel(parcel.readInt(), parcel.readString()!!, parcel.readString()!!)
}
