package app.repository

import app.article.remote.ClientRemoteSource
import com.fenlenex.hxxfapp.model.bean.ClientResult
import com.fenlenex.hxxfapp.model.bean.ClientSearchResult
import com.fenlenex.hxxfapp.model.bean.CluePackNotificationResult
import com.fenlenex.hxxfapp.model.bean.CluePackPageInfo
import com.fenlenex.hxxfapp.model.bean.CluePageInfo
import com.fenlenex.hxxfapp.model.bean.ClueTaskResult
import com.fenlenex.hxxfapp.model.bean.MarkClueTaskParams
import com.fenlenex.hxxfapp.model.bean.OutgoingCallResult
import com.fenlenex.hxxfapp.model.bean.Result
import data.api.ClueApi as ClueRemoteApi

/**
 * Clue数据仓库
 * Clue数据仓库实现类，负责Clue管理、任务处理等操作
 */
class ClueRepository(private val remoteSource: ClueRemoteApi) : BaseRepository(), ClueApi {

    /**
     * One shared instance, created on first use, backs every ClueApi caller.
     */
    companion object {
        private val instance by lazy { ClueRepository(ClientRemoteSource.instance) }

        /**
         * 获取仓库单例实例
         */
        fun getInstance(): ClueApi = instance
    }

    /**
     * 标记Clue任务
     * @param params 标记任务参数
     * @return Clue操作结果
     */
    override suspend fun markClueTask(params: MarkClueTaskParams): Result<ClientResult> {
        return remoteSource.markClueTask(params)
    }

    /**
     * 更新Clue成交状态
     * @param clueId Clue ID
     * @param dealStatus 成交状态
     * @return 更新结果
     */
    override suspend fun updateDealStatus(clueId: String, dealStatus: String): Result<Unit> {
        // dealStatus is passed as a raw string with no check against allowed values.
        return remoteSource.updateDealStatus(clueId, dealStatus)
    }

    /**
     * 搜索客户
     * @param keyword 搜索关键字
     * @return Clue搜索结果
     */
    override suspend fun searchClients(keyword: String): Result<List<ClientSearchResult>> {
        // The keyword is forwarded as given, including an empty string.
        return remoteSource.searchClients(keyword)
    }

    /**
     * 删除跟进记录
     * @param taskId 任务ID
     * @return 移除操作结果
     */
    override suspend fun deleteFollowUp(taskId: String): Result<Unit> {
        return remoteSource.deleteFollowUp(taskId)
    }

    /**
     * 获取呼叫号码
     * @param clueId Clue ID
     * @return Clue所有者结果
     */
    override suspend fun getCallPhone(clueId: String): Result<String> {
        // Returns the remote Result directly, so a failure reaches the caller unchanged.
        return remoteSource.getCallPhone(clueId)
    }

    /**
     * 获取Clue包通知列表
     * @param packId Clue包ID
     * @param page 页码
     * @param pageSize 页大小
     * @return Clue包通知列表结果
     */
    override suspend fun listCluePackNotifications(packId: String?, page: String?, pageSize: String?): Result<List<CluePackNotificationResult>> {
        // page and pageSize stay strings and may be null; they are not parsed or checked before
        // the call.
        return remoteSource.getCluePackNotifications(packId, page, pageSize)
    }

    /**
     * 更新客户
     * @param params 标记任务参数
     * @return Clue操作结果
     */
    override suspend fun updateCustomer(params: MarkClueTaskParams): Result<ClientResult> {
        // Uses the same MarkClueTaskParams type as markClueTask but goes to a separate remote
        // call.
        return remoteSource.updateCustomer(params)
    }

    /**
     * 分页获取Clue任务列表
     * @param clueId Clue ID
     * @param clientId 客户ID
     * @param text 文本内容
     * @param type 类型
     * @param time 时间
     * @param importance 重要性
     * @param source 来源
     * @param taskType 任务类型
     * @param status 状态
     * @param page 页码
     * @param pageSize 页大小
     * @return Clue任务分页结果
     */
    override suspend fun getCluePage(
        clueId: String?,
        clientId: String?,
        text: String?,
        type: String?,
        time: String?,
        importance: String?,
        source: String?,
        taskType: String?,
        status: String?,
        page: String?,
        pageSize: String?
    ): Result<CluePageInfo<ClueTaskResult>> {
        // All eleven arguments are nullable Strings passed by position, so the compiler cannot
        // catch a swapped pair; the order here must match getClueTasks exactly.
        return remoteSource.getClueTasks(clueId, clientId, text, type, time, importance, source, taskType, status, page, pageSize)
    }

    /**
     * 获取Clue详情
     * @param clueId Clue ID
     * @return Clue详情结果
     */
    override suspend fun getClueDetails(clueId: String): Result<ClientResult> {
        // Clue details are read through the client-info call keyed by the clue id.
        return remoteSource.getClientInfo(clueId)
    }

    /**
     * 分页获取Clue包列表
     * @param status 状态筛选
     * @param page 页码
     * @param pageSize 页大小
     * @return Clue包分页结果
     */
    override suspend fun getCluePackPage(status: String?, page: String?, pageSize: String?): Result<CluePackPageInfo> {
        // status, page and pageSize are forwarded unchanged, including nulls.
        return remoteSource.getCluePacks(status, page, pageSize)
    }

    /**
     * 分配Clue
     * @param packId Clue包ID
     * @param userId 用户ID
     * @param clueIds Clue ID列表
     * @return Clue分配结果
     */
    override suspend fun assignClues(packId: String, userId: String?, clueIds: List<String>?): Result<Unit> {
        // A null userId or clueIds is forwarded as null; no defaulting or validation happens here.
        return remoteSource.assignClues(packId, userId, clueIds)
    }

    /**
     * 获取Clue数量
     * @param packId Clue包ID
     * @return Clue数量结果
     */
    override suspend fun getClueCount(packId: String): Result<Int> {
        return remoteSource.getClueCount(packId)
    }

    /**
     * 获取外呼状态
     * @return Clue外呼状态结果
     */
    override suspend fun getOutgoingCall(): Result<OutgoingCallResult> {
        return remoteSource.getOutgoingCall()
    }

    /**
     * 设置外呼号码
     * @param id 任务ID
     * @return Clue外呼状态结果
     */
    override suspend fun setOutgoingCallPhone(id: String): Result<OutgoingCallResult> {
        return remoteSource.setOutgoingCallPhone(id)
    }

    /**
     * 删除客户
     * @param id 任务ID
     * @return 取消操作结果
     */
    override suspend fun deleteCustomer(id: String): Result<Unit> {
        return remoteSource.deleteCustomer(id)
    }
}
