/*
 * Carries a parcelable payload of three text fields, an integer source and a list of nested
 * channel sources, so it can be passed between Android components. Each class writes its fields in
 * a fixed order in writeToParcel. Its Parcel constructor reads them back in that same order, and
 * its companion CREATOR calls that constructor. The outer list is written with writeTypedList and
 * rebuilt element by element through the nested CREATOR.
 */
package com.fenlenex.hxxfapp.model.bean

import android.os.Parcel
import android.os.Parcelable

data class ClientExtra(
        var content:String? = "",
        var objectType:String? = "",
        var data:MutableList<ClientChannelSource>? = mutableListOf(),
        var source:Int = 0,
        var title:String? = ""
):Parcelable{

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one order without
     * the other misaligns every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(ClientChannelSource),
        parcel.readInt(),
        parcel.readString()
    ) {
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeString(objectType)
        // For a null list, writeTypedList writes a length of -1, and createTypedArrayList then
        // returns null, so a null data survives the round trip.
        parcel.writeTypedList(data)
        parcel.writeInt(source)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    data class ClientChannelSource(var keywords: Array<String>? = null, var name: String? = "", var view_tile: Long = 0):Parcelable{

        constructor(parcel: Parcel) : this(
            parcel.createStringArray(),
            parcel.readString(),
            parcel.readLong()
        ) {
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeStringArray(keywords)
            parcel.writeString(name)
            parcel.writeLong(view_tile)
        }

        /**
         * The data-class default would compare keywords by array reference, so this override uses
         * contentEquals to treat two sources with equal keyword elements as equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ClientChannelSource) return false

            if (keywords != null) {
                if (other.keywords == null) return false
                if (!keywords!!.contentEquals(other.keywords!!)) return false
            } else if (other.keywords != null) return false
            if (name != other.name) return false
            if (view_tile != other.view_tile) return false

            return true
        }

        override fun hashCode(): Int {
            // Mirrors equals: contentHashCode gives equal-content arrays the same hash, and a null
            // keywords or name counts as 0.
            var result = keywords?.contentHashCode() ?: 0
            result = 31 * result + (name?.hashCode() ?: 0)
            result = 31 * result + view_tile.hashCode()
            return result
        }

        companion object CREATOR : Parcelable.Creator<ClientChannelSource> {
            override fun createFromParcel(parcel: Parcel): ClientChannelSource {
                return ClientChannelSource(parcel)
            }

            override fun newArray(size: Int): Array<ClientChannelSource?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<ClientExtra> {
        override fun createFromParcel(parcel: Parcel): ClientExtra {
            return ClientExtra(parcel)
        }

        override fun newArray(size: Int): Array<ClientExtra?> {
            return arrayOfNulls(size)
        }
    }

}
