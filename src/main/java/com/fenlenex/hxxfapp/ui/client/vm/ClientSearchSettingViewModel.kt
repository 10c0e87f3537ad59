/*
 * Holds the current sort order and filter for a client search and publishes them on two kinds of
 * LiveData streams: "changes", which receive every new value, and "events", which receive a value
 * only when a pending update is dispatched. updateFilter or updateOrder stores the value, marks it
 * pending and posts it to the changes stream. A later dispatchPendingFilter or
 * dispatchPendingOrder posts it once to the events stream. The set*Silently methods update the
 * changes stream only. Observers always receive copies, and both settings types are Parcelable.
 */
package com.fenlenex.hxxfapp.ui.client.vm

import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.attributes.Resource

class ClientSearchSettingViewModel : ViewModel() {

    /**
     * Sort setting: which time field to sort by and in which direction; the default sorts by
     * DEPENDENCY_GET_TIME, descending.
     */
    data class OrderType(
        val dependency: Int = DEPENDENCY_GET_TIME,  //  排序字段
        val isDesc: Boolean = true  //  增序 降序
    ) : Parcelable {

        /**
         * Reads an int and then a byte, the same order writeToParcel writes them; any nonzero byte
         * gives isDesc true.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readByte() != 0.toByte()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(dependency)
            parcel.writeByte(if (isDesc) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Acts as the Parcelable creator for OrderType and also holds the sort field constants.
         */
        companion object CREATOR : Parcelable.Creator<OrderType> {
            const val DEPENDENCY_GET_TIME = 0x0    //  领取时间
            const val DEPENDENCY_CLUE_TIME = 0x1    //  三方接收时间

            override fun createFromParcel(parcel: Parcel): OrderType {
                return OrderType(parcel)
            }

            override fun newArray(size: Int): Array<OrderType?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Filter setting with mutable fields; each of the four time bounds defaults to -28800001,
     * which isInitSetting treats as unset.
     */
    data class FilterType(
        var getTimeString: String? = null,
        var getTimeScopeStart: Long = -28800001L,
        var getTimeScopeEnd: Long = -28800001L,
        var clueTimeString: String? = null,
        var clueTimeScopeStart: Long = -28800001L,
        var clueTimeScopeEnd: Long = -28800001L,
        var intent: String? = null,
        var source: String? = null,
        var lev: String? = null,
        var wxAdd: String? = null,
        var callConfirmed: String? = null
    ) :
        Parcelable {
        /**
         * Reads fields in exactly the order writeToParcel writes them, so adding a field means
         * changing both places the same way.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(getTimeString)
            parcel.writeLong(getTimeScopeStart)
            parcel.writeLong(getTimeScopeEnd)
            parcel.writeString(clueTimeString)
            parcel.writeLong(clueTimeScopeStart)
            parcel.writeLong(clueTimeScopeEnd)
            parcel.writeString(intent)
            parcel.writeString(source)
            parcel.writeString(lev)
            parcel.writeString(wxAdd)
            parcel.writeString(callConfirmed)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * True only when all seven strings are null or blank and all four time bounds are below
         * -28800000. For example, the default -28800001 passes, but 0 fails, so a filter with any
         * real time bound counts as set.
         */
        fun isInitSetting(): Boolean {
            return getTimeString.isNullOrBlank() &&
                    getTimeScopeStart < -28800000 &&
                    getTimeScopeEnd < -28800000 &&
                    clueTimeString.isNullOrBlank() &&
                    clueTimeScopeStart < -28800000 &&
                    clueTimeScopeEnd < -28800000 &&
                    intent.isNullOrBlank() &&
                    source.isNullOrBlank() &&
                    lev.isNullOrBlank() &&
                    wxAdd.isNullOrBlank() &&
                    callConfirmed.isNullOrBlank()
        }


        companion object CREATOR : Parcelable.Creator<FilterType> {
            override fun createFromParcel(parcel: Parcel): FilterType {
                return FilterType(parcel)
            }

            override fun newArray(size: Int): Array<FilterType?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Set by updateFilter or updateOrder and cleared by the matching dispatch method, so each
     * update reaches the events stream at most once.
     */
    private var filterPending: Boolean = false
    private var orderPending: Boolean = false
    private var orderType = OrderType()
    private var filterType = FilterType()

    /**
     * The changes streams get every stored value, including silent ones and re-notifications.
     */
    private val orderChanges: MutableLiveData<Resource<OrderType>> = MutableLiveData()
    val orderChangesView: LiveData<Resource<OrderType>>
        get() = orderChanges

    private val filterChanges: MutableLiveData<Resource<FilterType>> = MutableLiveData()
    val filterChangesView: LiveData<Resource<FilterType>>
        get() = filterChanges

    /**
     * The events streams get a value only from dispatchPendingFilter or dispatchPendingOrder.
     */
    private val filterEvents: MutableLiveData<Resource<FilterType>> = MutableLiveData()
    val filterEventsView: LiveData<Resource<FilterType>>
        get() = filterEvents

    private val orderEvents: MutableLiveData<Resource<OrderType>> = MutableLiveData()
    val orderEventsView: LiveData<Resource<OrderType>>
        get() = orderEvents


    fun dispatchPendingFilter() {
        // Clears the flag before posting, so a second call with no new update posts nothing.
        // Posting a copy keeps observers from mutating the stored FilterType, whose fields are
        // vars.
        val inPending = filterPending
        filterPending = false
        if (inPending) {
            filterEvents.value = Resource(filterType.copy())
        }
    }

    fun dispatchPendingOrder() {
        val inPending = orderPending
        orderPending = false
        if (inPending) {
            orderEvents.value = Resource(orderType.copy())
        }
    }

    fun getFilterChanges(): LiveData<Resource<FilterType>> = filterChangesView

    fun notifyFilterChanged() {
        // Re-emits the current filter without touching the pending flag or the events stream.
        filterChanges.value = Resource(filterType.copy())
    }

    fun getOrderChanges(): LiveData<Resource<OrderType>> = orderChangesView

    fun notifyOrderChanged() {
        orderChanges.value = Resource(orderType.copy())
    }

    fun getFilterEvents(): LiveData<Resource<FilterType>> {
        return filterEventsView
    }

    fun getOrderEvents(): LiveData<Resource<OrderType>> {
        return orderEventsView
    }

    fun updateFilter(params: FilterType) {
        // Stores the caller's own object, not a copy, so later changes the caller makes to params
        // also change the stored filter.
        filterType = params
        filterPending = true
        filterChanges.value = Resource(params.copy())
    }

    fun updateOrder(params: OrderType) {
        orderType = params
        orderPending = true
        orderChanges.value = Resource(params.copy())
    }


    fun setFilterSilently(params: FilterType) {
        // Clearing the flag drops any update that is still waiting, so a later
        // dispatchPendingFilter emits nothing for it.
        filterPending = false
        filterType = params
        filterChanges.value = Resource(params.copy())
    }

    // Leaves the pending flag untouched, so no order event is dispatched for this change
    fun setOrderSilently(params: OrderType) {
        orderType = params
        orderChanges.value = Resource(params.copy())
    }
}
