/*
 * Holds one lead record and moves it between Android components through a Parcel, or turns it into
 * update parameters for the lead. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. Both paths treat -1 in the nullable status fields as "no value". The
 * companion object is both the Parcelable creator and the home of the type and status codes.
 */
package com.fenlenex.hxxfapp.model.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 线索结果
 */
data class ClueTaskResult(
    var addWeChatFlag: Int? = DEAL_STATUS_NULL,
    var age: Int? = DEAL_STATUS_NULL,
    var canAxbGetPhoneB: Boolean = false,
    var canAxbGetPhoneX: Boolean = false,
    var createTime: Long = 0L,
    var customerExtend: ClientExtra? = null,
    var customerType: Int = 0,
    var dealStatus: Int? = DEAL_STATUS_HANDLING,
    var haveRelationCustomer: Boolean = false,
    var id: Long = 0,
    var name: String? = "",
    var phone: String? = "",
    var remarks: String? = "",
    var restAxbCallCount: Int = 0,
    var sex: Int? = DEAL_STATUS_HANDLING,
    var signStatus: Int? = DEAL_STATUS_HANDLING,
    var signStatusRemark: String? = "",
    var customerLevel: String? = "C",
    var customerName: String? = null,
    //是否接通 1是已接通 0是没接通
    var isConnect: Int? = DEAL_STATUS_HANDLING
) : Parcelable {

    /**
     * 修改线索
     */
    fun toClueTaskUpdateParams(): MarkClueTaskParams {
        // Null or negative values are dropped, except addWeChatFlag, which falls back to "2". For
        // example, age null or -1 gives age null, and addWeChatFlag -1 gives "2". dealStatus, sex
        // and signStatus are sent only when not -1.
        return MarkClueTaskParams(
            id = id.toString(),
            addWeChatFlag = if ((addWeChatFlag ?: -1) >= 0) addWeChatFlag.toString() else "2",
            age = if ((age ?: -1) >= 0) age.toString() else null,
            customerLevel = customerLevel,
            dealStatus = if (dealStatus != DEAL_STATUS_NULL) dealStatus?.toString() else null,
            name = name,
            phone = phone,
            remarks = remarks,
            sex = if (sex != -1) sex?.toString() else null,
            signStatus = if (signStatus != SIGN_STATUS_NULL) signStatus?.toString() else null,
            signStatusRemark = signStatusRemark
        )
    }

    /**
     * The read order mirrors writeToParcel field by field, so adding or moving a property means
     * changing both. Nullable ints written as -1 come back as -1, not null. toClueTaskUpdateParams
     * then treats them as if they were null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readLong(),
        parcel.readParcelable(ClientExtra::class.java.classLoader),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    ) {
    }

    /**
     * Every nullable status int except isConnect is encoded with -1 for null, because writeInt
     * cannot carry null. Strings and customerExtend may be null as they are.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(addWeChatFlag ?: -1)
        parcel.writeInt(age ?: -1)
        parcel.writeByte(if (canAxbGetPhoneB) 1 else 0)
        parcel.writeByte(if (canAxbGetPhoneX) 1 else 0)
        parcel.writeLong(createTime)
        parcel.writeParcelable(customerExtend, flags)
        parcel.writeInt(customerType)
        parcel.writeInt(dealStatus ?: -1)
        parcel.writeByte(if (haveRelationCustomer) 1 else 0)
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(remarks)
        parcel.writeInt(restAxbCallCount)
        parcel.writeInt(sex ?: -1)
        parcel.writeInt(signStatus ?: -1)
        parcel.writeString(signStatusRemark)
        parcel.writeString(customerLevel)
        parcel.writeString(customerName)
        // Unlike the other nullable ints, a null isConnect is written as 0. After a round trip it
        // reads as "not connected".
        parcel.writeInt(isConnect ?: 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Because the companion is named CREATOR, Android finds it as the Parcelable creator. It also
     * holds the status and type constants.
     */
    companion object CREATOR : Parcelable.Creator<ClueTaskResult> {
        const val CUSTOMER_TYPE_CLOUD = 1//云商API
        const val CUSTOMER_TYPE_COUPON = 2//公海
        const val CUSTOMER_TYPE_WX = 3//微信助手
        const val CUSTOMER_TYPE_TASK = 4//任务张贴抢单
        const val CUSTOMER_TYPE_AXB = 5//信保线索
        const val CUSTOMER_TYPE_TEST = 6//测试线索

        const val DEAL_STATUS_NULL = -1
        const val DEAL_STATUS_HANDLING = 0
        const val DEAL_STATUS_WIN = 1
        const val DEAL_STATUS_LOSS = 2

        /**
         * The sign status codes reuse the deal status numbers, so -1, 1 and 2 mean null,
         * interested and not interested. Only 3 is unique to sign status.
         */
        const val SIGN_STATUS_NULL = DEAL_STATUS_NULL
        const val SIGN_STATUS_INTERESTED = DEAL_STATUS_WIN
        const val SIGN_STATUS_NOT_INTERESTED = DEAL_STATUS_LOSS
        const val SIGN_STATUS_UNCONFIRMED = 3

        override fun createFromParcel(parcel: Parcel): ClueTaskResult {
            return ClueTaskResult(parcel)
        }

        /**
         * The array returned is filled with nulls, so callers fill each slot.
         */
        override fun newArray(size: Int): Array<ClueTaskResult?> {
            return arrayOfNulls(size)
        }
    }


}
