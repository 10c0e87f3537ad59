/*
 * Carries a permission array and its request id so both can be written to a Parcel and rebuilt
 * unchanged. Equality and hashing compare the array by content, not by reference.
 */
package app.permission.request

import android.os.Parcel
import android.os.Parcelable

data class RequestData(private val permissions: Array<out String>, private val permissionId: Int) : Parcelable {
    fun getPermissionId(): Int = permissionId

    fun getPermissions(): Array<out String> = permissions

    /**
     * Reads back in the same order writeToParcel writes, string array first and then the int; a
     * null array becomes empty.
     */
    constructor(parcel: Parcel) : this(
            parcel.createStringArray() ?: emptyArray(),
            parcel.readInt())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RequestData) return false
        if (!permissions.contentEquals(other.permissions)) return false
        return permissionId == other.permissionId
    }

    override fun hashCode(): Int {
        // Combines the content hash with the id using 31, consistent with the content-based
        // equals.
        return permissions.contentHashCode() * 31 + permissionId
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringArray(permissions)
        parcel.writeInt(permissionId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RequestData> {
        override fun createFromParcel(parcel: Parcel): RequestData {
            return RequestData(parcel)
        }

        override fun newArray(size: Int): Array<RequestData?> {
            return arrayOfNulls(size)
        }
    }
}
