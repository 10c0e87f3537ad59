/*
 * Holds one business card's contact fields, counters, tenant data and nested extension info, and
 * lets the whole object pass through an Android Parcel. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order, because a Parcel stores values by position and
 * keeps no field names. The nested ExtraInfo is stored as its own Parcelable inside the outer
 * parcel. EMPTY provides a ready-made instance built from the default values.
 */
package com.fenlenex.hxxfapp.model.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 当前 名片信息
 */
data class CurrentBusinessCardInfoResult(var businessCardAddress: String = "",
                                         var businessCardEmail: String = "",
                                         var businessCardName: String = "",
                                         var businessCardPhone: String = "",
                                         var businessCardPost: String = "",
                                         var businessCardWx: String = "",
                                         var figureUrl: String = "",
                                         var figureUrlForWXF: String = "",
                                         var figureUrlForWxFc: String = "",
                                         var firmFigureUrl: String = "",
                                         val id: Long = -1,
                                         val interchangePhoneCount: Int = 0,
                                         val scanCount: Int = 0,
                                         val scanLogId: String = "",
                                         val shareCount: Int = 0,
                                         var tenantId: String = "",
                                         var tenantName: String = "",
                                         val businessCardExtDTO: ExtraInfo = ExtraInfo(),
                                         var templateType: String = "1"
) : Parcelable {
    /**
     * Reads values back in the exact order writeToParcel wrote them. Any string that comes back
     * null becomes "", so the non-null properties stay non-null. If the nested ExtraInfo comes
     * back null, a default ExtraInfo() is used instead.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readParcelable(ExtraInfo::class.java.classLoader) ?: ExtraInfo(),
        parcel.readString() ?: ""
    )

    /**
     * Writes ten strings, a long, two ints, a string, an int, two strings, the nested parcelable
     * and a final string. A field added here must also be read at the same position in the Parcel
     * constructor. Otherwise every value after it is read into the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(businessCardAddress)
        parcel.writeString(businessCardEmail)
        parcel.writeString(businessCardName)
        parcel.writeString(businessCardPhone)
        parcel.writeString(businessCardPost)
        parcel.writeString(businessCardWx)
        parcel.writeString(figureUrl)
        parcel.writeString(figureUrlForWXF)
        parcel.writeString(figureUrlForWxFc)
        parcel.writeString(firmFigureUrl)
        parcel.writeLong(id)
        parcel.writeInt(interchangePhoneCount)
        parcel.writeInt(scanCount)
        parcel.writeString(scanLogId)
        parcel.writeInt(shareCount)
        parcel.writeString(tenantId)
        parcel.writeString(tenantName)
        // writeParcelable stores the class name before the contents. This is why the reading side
        // passes ExtraInfo's class loader to readParcelable.
        parcel.writeParcelable(businessCardExtDTO, flags)
        parcel.writeString(templateType)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes it the static CREATOR field that Android looks up when it
     * rebuilds this class from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<CurrentBusinessCardInfoResult> {

        /**
         * A single instance shared by every user, with id -1 and templateType "1". Its var
         * properties can be changed, and any change to them is seen by every other holder of
         * EMPTY.
         */
        val EMPTY = CurrentBusinessCardInfoResult()

        override fun createFromParcel(parcel: Parcel): CurrentBusinessCardInfoResult {
            return CurrentBusinessCardInfoResult(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls. The caller fills it with
         * instances afterwards.
         */
        override fun newArray(size: Int): Array<CurrentBusinessCardInfoResult?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * 名片扩展信息:学历、家乡、自我介绍、照片、视频、语音
     */
    data class ExtraInfo(
        var educationBackgroundDuration: String? = "",
        var educationBackgroundEducation: String? = "",
        var educationBackgroundSchool: String? = "",
        var educationBackgroundSpecialty: String? = "",
        var myHometown: String? = "",
        var selfDescription: String? = "",
        var selfPhotoUrls: String? = "",
        var selfVideoImgUrl: String? = "",
        var selfVideoUrl: String? = "",
        var selfVoiceLength: String? = "",
        var selfVoiceUrl: String? = "",
        var integrity: Int = 0
    ) : Parcelable {
        /**
         * Reads eleven strings and then one int, in the order writeToParcel writes them. The
         * strings are nullable here, so a null that was written comes back as null, not as "".
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()
        )

        /**
         * The order is educationBackground duration, education, school and specialty, then
         * hometown, description, photo, video image, video, voice length, voice URL, and finally
         * integrity. This order must match the Parcel constructor above.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(educationBackgroundDuration)
            parcel.writeString(educationBackgroundEducation)
            parcel.writeString(educationBackgroundSchool)
            parcel.writeString(educationBackgroundSpecialty)
            parcel.writeString(myHometown)
            parcel.writeString(selfDescription)
            parcel.writeString(selfPhotoUrls)
            parcel.writeString(selfVideoImgUrl)
            parcel.writeString(selfVideoUrl)
            parcel.writeString(selfVoiceLength)
            parcel.writeString(selfVoiceUrl)
            parcel.writeInt(integrity)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Provides the CREATOR that the outer class's readParcelable call uses to rebuild
         * ExtraInfo.
         */
        companion object CREATOR : Parcelable.Creator<ExtraInfo> {
            override fun createFromParcel(parcel: Parcel): ExtraInfo {
                return ExtraInfo(parcel)
            }

            override fun newArray(size: Int): Array<ExtraInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
