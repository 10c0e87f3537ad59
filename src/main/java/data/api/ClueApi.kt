/*
 * Declares the clue calls: paging clue tasks and clue packs, marking clues, updating or deleting
 * customers, deleting follow-ups, deal status, client search and info, clue assignment and counts,
 * call phones and outgoing call settings. Every method is a suspend call returning Result.
 */
package data.api

import com.fenlenex.hxxfapp.model.bean.ClientResult
import com.fenlenex.hxxfapp.model.bean.ClientSearchResult
import com.fenlenex.hxxfapp.model.bean.CluePackNotificationResult
import com.fenlenex.hxxfapp.model.bean.CluePackPageInfo
import com.fenlenex.hxxfapp.model.bean.CluePageInfo
import com.fenlenex.hxxfapp.model.bean.ClueTaskResult
import com.fenlenex.hxxfapp.model.bean.MarkClueTaskParams
import com.fenlenex.hxxfapp.model.bean.OutgoingCallResult
import com.fenlenex.hxxfapp.model.bean.Result

/**
 * getClueTasks takes eleven nullable filter and last-item parameters, such as lastTaskTime and
 * lastCreateTime. getCluePacks pages with lastCreateTime and lastId. markClueTask and
 * updateCustomer both take a MarkClueTaskParams and return a ClientResult. setOutgoingCallPhone
 * answers with the same OutgoingCallResult type that getOutgoingCall returns.
 */
interface ClueApi {

    /**
     * 标记线索
     */
    suspend fun markClueTask(markClueTaskParams: MarkClueTaskParams): Result<ClientResult>

    /**
     * 更新成交状态
     */
    suspend fun updateDealStatus(clueId: String, dealStatus: String): Result<Unit>

    /**
     * 搜索客户
     */
    suspend fun searchClients(key: String): Result<List<ClientSearchResult>>

    /**
     * 删除跟进记录
     */
    suspend fun deleteFollowUp(phone: String): Result<Unit>

    /**
     * 获取呼叫号码
     */
    suspend fun getCallPhone(phone: String): Result<String>

    /**
     * 获取线包消息列表
     */
    suspend fun getCluePackNotifications(lastHistoryTime: String?, lastId: String?, msgType: String?): Result<List<CluePackNotificationResult>>

    /**
     * 更新客户
     */
    suspend fun updateCustomer(result: MarkClueTaskParams): Result<ClientResult>

    /**
     * 获取线索列表
     */
    suspend fun getClueTasks(
        desc: String?,
        updateName: String?,
        taskStatus: String?,
        lastTaskTime: String?,
        lastPreCustomerPhone: String?,
        lastLastFollowTime: String?,
        lastTopRecommendTime: String?,
        lastContactDistance: String?,
        lastCreateTime: String?,
        fromPhone: String?,
        toPhone: String?
    ): Result<CluePageInfo<ClueTaskResult>>

    /**
     * 获取用户信息
     */
    suspend fun getClientInfo(phone: String): Result<ClientResult>

    /**
     * 获取线包信息
     */
    suspend fun getCluePacks(desc: String?, lastCreateTime: String?, lastId: String?): Result<CluePackPageInfo>

    /**
     * 线索分配
     */
    suspend fun assignClues(phone: String, receiverUserName: String?, packIdList: List<String>?): Result<Unit>

    /**
     * 获取线索个数
     */
    suspend fun getClueCount(type: String): Result<Int>

    /**
     * 获取呼出电话
     */
    suspend fun getOutgoingCall(): Result<OutgoingCallResult>

    /**
     * 设置呼出电话
     */
    suspend fun setOutgoingCallPhone(id: String): Result<OutgoingCallResult>

    /**
     * 删除客户
     */
    suspend fun deleteCustomer(id: String): Result<Unit>
}
