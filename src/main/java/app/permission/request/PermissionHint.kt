/*
 * Carries a dialog title, a message and two flags between Android components as a Parcelable; the
 * Parcel constructor reads the fields in the same order that writeToParcel writes them, and
 * CREATOR rebuilds instances from that stream.
 */
package app.permission.request

import android.os.Parcel
import android.os.Parcelable

data class PermissionHint(
    val title: String,
    val message: String,
    val cancelable: Boolean,
    val isInstall: Boolean
) : Parcelable {
    /**
     * A null string is read back as empty, and any nonzero byte is read as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeByte(if (cancelable) 1 else 0)
        parcel.writeByte(if (isInstall) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<PermissionHint> {
        override fun createFromParcel(parcel: Parcel): PermissionHint {
            return PermissionHint(parcel)
        }

        override fun newArray(size: Int): Array<PermissionHint?> {
            return arrayOfNulls(size)
        }
    }
}
