/*
 * Holds the state for the client and clue screens and runs their repository calls off the main
 * thread. Each public fetch, update or delete method launches a coroutine on Dispatchers.IO, calls
 * the lazily created clientService, and posts the outcome to one MutableLiveData, while the UI
 * observes the matching read-only LiveData. Most failures go to the shared errorEvents stream as a
 * pair of an operation key and the exception. The only in-memory state is currentClient:
 * updateCurrentClient sets it and notifyClientUpdate broadcasts a copy, so it must be set before
 * notifying.
 */
package app.client.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.attributes.Resource
import app.attributes.logInfo
import com.fenlenex.hxxfapp.model.bean.ClientResult
import com.fenlenex.hxxfapp.model.bean.ClientSearchResult
import com.fenlenex.hxxfapp.model.bean.CluePackNotificationResult
import com.fenlenex.hxxfapp.model.bean.CluePackPageInfo
import com.fenlenex.hxxfapp.model.bean.CluePageInfo
import com.fenlenex.hxxfapp.model.bean.ClueTaskResult
import com.fenlenex.hxxfapp.model.bean.MarkClueTaskParams
import com.fenlenex.hxxfapp.model.bean.OutgoingCallResult
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ClientViewModel : ViewModel() {
    /**
     * ClientRepositoryFactory is handed to lazy as its initializer, so the repository is built on
     * the first read of clientService rather than at construction. By default lazy synchronizes
     * that first creation across threads.
     */
    private val serviceLazy = lazy(ClientRepositoryFactory)
    internal val clientService by serviceLazy

    /**
     * Null until updateCurrentClient gives it a client, and null again whenever that method is
     * called with null. The field is replaced, not mutated, on every update.
     */
    var currentClient: ClientResult? = null

    /**
     * Each stream pairs a mutable source with a read-only LiveData view for observers. The source
     * is internal, so other classes in the module can post to it. Values are posted from IO
     * threads with postValue, so delivery happens on the main thread, and several posts made
     * before delivery collapse into the last one.
     */
    internal val errorEvents = MutableLiveData<Resource<Pair<String, Exception>>>()
    val errors: LiveData<Resource<Pair<String, Exception>>> = errorEvents

    internal val updateEvents = MutableLiveData<Resource<Unit>>()
    val updates: LiveData<Resource<Unit>> = updateEvents

    internal val phoneEvents = MutableLiveData<Resource<String>>()
    val phones: LiveData<Resource<String>> = phoneEvents

    internal val clientEvents = MutableLiveData<Resource<ClientResult>>()
    val clients: LiveData<Resource<ClientResult>> = clientEvents

    internal val detailsEvents = MutableLiveData<Resource<ClientResult>>()
    val details: LiveData<Resource<ClientResult>> = detailsEvents

    internal val noticeEvents = MutableLiveData<Resource<Unit>>()
    val notices: LiveData<Resource<Unit>> = noticeEvents

    internal val phoneTagEvents = MutableLiveData<Resource<Pair<String, String>>>()
    val phoneTags: LiveData<Resource<Pair<String, String>>> = phoneTagEvents

    internal val tagErrorEvents = MutableLiveData<Resource<Pair<String, Exception>>>()
    val tagErrors: LiveData<Resource<Pair<String, Exception>>> = tagErrorEvents

    internal val dealStatusEvents = MutableLiveData<Resource<Unit>>()
    val dealStatuses: LiveData<Resource<Unit>> = dealStatusEvents

    internal val clientDeleteEvents = MutableLiveData<Resource<Unit>>()
    val clientDeletes: LiveData<Resource<Unit>> = clientDeleteEvents

    internal val recordDeleteEvents = MutableLiveData<Resource<Unit>>()
    val recordDeletes: LiveData<Resource<Unit>> = recordDeleteEvents

    internal val searchEvents = MutableLiveData<Resource<List<ClientSearchResult>>>()
    val searchResults: LiveData<Resource<List<ClientSearchResult>>> = searchEvents

    internal val clueTaskPageEvents = MutableLiveData<Resource<CluePageInfo<ClueTaskResult>>>()
    val clueTaskPages: LiveData<Resource<CluePageInfo<ClueTaskResult>>> = clueTaskPageEvents

    /**
     * Private, unlike most sources here, so only this class can post to it.
     */
    private val outgoingCallEvents = MutableLiveData<Resource<OutgoingCallResult>>()
    val outgoingCalls: LiveData<Resource<OutgoingCallResult>> = outgoingCallEvents

    internal val consumeEvents = MutableLiveData<Resource<Pair<String, Int>>>()
    val consumes: LiveData<Resource<Pair<String, Int>>> = consumeEvents

    internal val cluePackPageEvents = MutableLiveData<Resource<CluePackPageInfo>>()
    val cluePackPages: LiveData<Resource<CluePackPageInfo>> = cluePackPageEvents

    internal val cluePackNotiEvents = MutableLiveData<Resource<List<CluePackNotificationResult>>>()
    val cluePackNotis: LiveData<Resource<List<CluePackNotificationResult>>> = cluePackNotiEvents

    /**
     * Private source, filled only by notifyClientUpdate.
     */
    private val clientUpdateEvents = MutableLiveData<Resource<ClientResult>>()
    val clientUpdates: LiveData<Resource<ClientResult>> = clientUpdateEvents

    fun searchClients(keywords: String) {
        // The search runs inside the SearchClientCoroutine block, which is handed the keywords and
        // this view model.
        GlobalScope.launch(Dispatchers.IO, block = SearchClientCoroutine(keywords, this))
    }

    fun markClueTask(params: MarkClueTaskParams, position: Int) {
        // The position is handed to the block along with the params, and this method itself posts
        // nothing.
        GlobalScope.launch(Dispatchers.IO, block = UpdateClientDetailsCoroutine(position, params, this))
    }

    fun updateCurrentClient(params: ClientResult?, preserveExtendedInfo: Boolean = true) {
        "updateCurrEditingClientDetails params = $params".logInfo()

        // Passing null clears the current client, whatever preserveExtendedInfo says.
        if (params == null) {
            currentClient = null
        } else {
            // With preserveExtendedInfo true, the new client keeps the old client's extendInfos
            // and drops the ones in params. If currentClient had extendInfos X and params carries
            // Y, the result carries X. If currentClient was null, the result carries null. copy is
            // shallow, so nested objects stay shared with params.
            currentClient = if (preserveExtendedInfo) {
                params.copy(extendInfos = currentClient?.extendInfos)
            } else {
                params.copy()
            }
        }
    }

    fun updateExtendInfos(id: String, oldValue: String?, diff: List<String>?) {
        // oldValue and diff may be null and are forwarded as given, together with the id and this
        // view model.
        GlobalScope.launch(Dispatchers.IO, block = AddClueRecordCoroutine(oldValue, diff, this, id))
    }

    fun notifyClientUpdate() {
        // A shallow copy is posted, so observers get a top-level object separate from
        // currentClient. Nothing is posted while currentClient is null.
        val event = currentClient?.copy()
        event?.let { clientUpdateEvents.postValue(Resource(it)) }
    }

    fun fetchClientPhoneWithTag(id: String, tag: String) {
        GlobalScope.launch(Dispatchers.IO) {
            // The tag is paired with the phone number, so observers that issued several tagged
            // requests can match each reply to its request.
            when (val result = clientService.getCallPhone(id)) {
                is Result.Success -> phoneTagEvents.postValue(Resource(tag to result.data))
                is Result.Error -> {
                    result.exception.printStackTrace()
                    val msg = result.exception.localizedMessage
                    Log.e("tag", "msg-->" + msg)
                    // 呼叫受限不作为错误上报
                    if ("\u547c\u53eb\u53d7\u9650\u5236(\u4e3b\u53eb\u6b21\u6570\u6216\u53d6\u53f7\u6b21\u6570\u8d85\u51fa\u9650\u5236)" != msg) {
                        tagErrorEvents.postValue(Resource(tag to result.exception))
                        errorEvents.postValue(Resource("getClientPhoneWithTag" to result.exception))
                    }
                }
            }
        }
    }

    fun fetchCluePackPage(
        lastId: String?, status: String?, size: String?
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            // Arguments are forwarded in the order lastId, size, status, which differs from this
            // method's parameter order. Keep that mapping when editing either signature.
            when (val result = clientService.getCluePackPage(lastId, size, status)) {
                is Result.Success -> cluePackPageEvents.postValue(Resource(result.data))
                is Result.Error -> {
                    result.exception.printStackTrace()
                    errorEvents.postValue(Resource("getCluePackPage" to result.exception))
                }
            }
        }
    }

    /**
     * By default lastId and status are null and size is the string "15". Failures are reported
     * under the key getCluePackNotiList.
     */
    fun fetchCluePackNotiList(lastId: String? = null, status: String? = null, size: String? = "15") {
        GlobalScope.launch(Dispatchers.IO) {
            when (val result = clientService.listCluePackNotifications(lastId, size, status)) {
                is Result.Success -> cluePackNotiEvents.postValue(Resource(result.data))
                is Result.Error -> {
                    result.exception.printStackTrace()
                    errorEvents.postValue(Resource("getCluePackNotiList" to result.exception))
                }
            }
        }
    }

    fun fetchClueListPage(
        addWeChatFlag: String?, // 添加微信标记
        customerLevel: String?, // 客户等级
        endTime: String?, // 结束时间
        isConnect: String?, // 是否接通
        lastId: String?, // 最后一条记录ID
        orderBy: String?, // 排序字段
        signStatus: String?, // 标记状态
        size: String?, // 一页数量
        startTime: String?, // 开始时间
        startFollowTime: String?, // 写跟进起始时间
        endFollowTime: String?, // 写跟进截止时间
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            // The eleven filters are forwarded by position in their declared order, so adding or
            // reordering a parameter must match getCluePage's order exactly.
            when (val result = clientService.getCluePage(
                addWeChatFlag, customerLevel, endTime, isConnect,
                lastId, orderBy, signStatus, size, startTime, startFollowTime, endFollowTime
            )) {
                is Result.Success -> clueTaskPageEvents.postValue(Resource(result.data))
                is Result.Error -> {
                    result.exception.printStackTrace()
                    errorEvents.postValue(Resource("getClueListPage" to result.exception))
                }
            }
        }
    }

    fun fetchClientPhone(id: String) {
        GlobalScope.launch(Dispatchers.IO) {
            // Unlike fetchClientPhoneWithTag, a failure here is only logged. Nothing is posted to
            // phoneEvents or errorEvents, so observers of phones see no event.
            when (val result = clientService.getCallPhone(id)) {
                is Result.Success -> {
                    phoneEvents.postValue(Resource(result.data))
                }
                is Result.Error -> {
                    val msg = result.exception.localizedMessage
                    Log.e("tag", "11111--->" + msg)
                    result.exception.printStackTrace()
                }
            }
        }
    }

    fun consumeCluePack(
        customerTelephoneJobId: String
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            // On success the job id is paired with the Int from getClueCount. The error key
            // carries the id too, so job 42 gives consumeCluePack_42, and failures of concurrent
            // consumptions can be told apart.
            when (val result = clientService.getClueCount(customerTelephoneJobId)) {
                is Result.Success -> consumeEvents.postValue(
                    Resource(customerTelephoneJobId to result.data)
                )
                is Result.Error -> {
                    result.exception.printStackTrace()
                    errorEvents.postValue(
                        Resource("consumeCluePack_$customerTelephoneJobId" to result.exception)
                    )
                }
            }
        }
    }

    fun fetchClientDetails(id: String) {
        GlobalScope.launch(Dispatchers.IO) {
            // Success posts to detailsEvents, not clientEvents, and leaves currentClient
            // unchanged.
            when (val result = clientService.getClueDetails(id)) {
                is Result.Success -> detailsEvents.postValue(Resource(result.data))
                is Result.Error -> {
                    result.exception.printStackTrace()
                    errorEvents.postValue(Resource("getClientDetails" to result.exception))
                }
            }
        }
    }

    fun deleteClient(id: String) {
        GlobalScope.launch(Dispatchers.IO) {
            // Success posts Unit without the id, so an observer cannot tell which deletion
            // finished if several run at once.
            when (val result = clientService.deleteCustomer(id)) {
                is Result.Success -> clientDeleteEvents.postValue(Resource(Unit))
                is Result.Error -> {
                    result.exception.printStackTrace()
                    errorEvents.postValue(Resource("deleteClient" to result.exception))
                }
            }
        }
    }

    fun deleteClueRecord(recordId: String) {
        GlobalScope.launch(Dispatchers.IO) {
            // The recordId goes to deleteFollowUp, and success posts Unit on recordDeleteEvents,
            // separate from client deletions.
            when (val result = clientService.deleteFollowUp(recordId)) {
                is Result.Success -> recordDeleteEvents.postValue(Resource(Unit))
                is Result.Error -> {
                    result.exception.printStackTrace()
                    errorEvents.postValue(Resource("deleteClueRecord" to result.exception))
                }
            }
        }
    }

    fun editClientDealStatus(id: String, dealStatus: String) {
        GlobalScope.launch(Dispatchers.IO) {
            // dealStatus is passed through as given. Success emits Unit on dealStatusEvents, and
            // currentClient is not updated to the new status.
            when (val result = clientService.updateDealStatus(id, dealStatus)) {
                is Result.Success -> {
                    dealStatusEvents.postValue(Resource(Unit))
                }
                is Result.Error -> {
                    result.exception.printStackTrace()
                    errorEvents.postValue(Resource("editClientDealStatus" to result.exception))
                }
            }
        }
    }

}
