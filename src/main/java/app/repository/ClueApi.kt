/*
 * Declares the clue and customer contract. It covers paged clue and clue-pack listings, details
 * and counts, marking tasks, updating customers, assignment, deal status, deletion of follow-ups
 * and customers, client search, and outgoing call phone settings. Every method returns a Result
 * wrapper.
 */
package app.repository

import com.fenlenex.hxxfapp.model.bean.ClientResult
import com.fenlenex.hxxfapp.model.bean.ClientSearchResult
import com.fenlenex.hxxfapp.model.bean.CluePackNotificationResult
import com.fenlenex.hxxfapp.model.bean.CluePackPageInfo
import com.fenlenex.hxxfapp.model.bean.CluePageInfo
import com.fenlenex.hxxfapp.model.bean.ClueTaskResult
import com.fenlenex.hxxfapp.model.bean.MarkClueTaskParams
import com.fenlenex.hxxfapp.model.bean.OutgoingCallResult
import com.fenlenex.hxxfapp.model.bean.Result

interface ClueApi {
    /**
     * Marking a task and updating a customer take the same params type and both return a
     * ClientResult.
     */
    suspend fun markClueTask(params: MarkClueTaskParams): Result<ClientResult>
    suspend fun updateDealStatus(id: String, type: String): Result<Unit>
    suspend fun searchClients(keyword: String): Result<List<ClientSearchResult>>
    suspend fun deleteFollowUp(id: String): Result<Unit>
    suspend fun getCallPhone(id: String): Result<String>
    suspend fun listCluePackNotifications(packId: String?, pageNo: String?, pageSize: String?): Result<List<CluePackNotificationResult>>
    suspend fun updateCustomer(params: MarkClueTaskParams): Result<ClientResult>
    /**
     * Takes eleven nullable positional strings whose meaning is set only by their order, so
     * callers must match the positions an implementation expects.
     */
    suspend fun getCluePage(arg0: String?, arg1: String?, arg2: String?, arg3: String?, arg4: String?, arg5: String?, arg6: String?, arg7: String?, arg8: String?, arg9: String?, arg10: String?): Result<CluePageInfo<ClueTaskResult>>
    suspend fun getClueDetails(id: String): Result<ClientResult>
    suspend fun getCluePackPage(packId: String?, pageNo: String?, pageSize: String?): Result<CluePackPageInfo>
    /**
     * The reason and the list of ids may both be null.
     */
    suspend fun assignClues(id: String, reason: String?, list: List<String>?): Result<Unit>
    suspend fun getClueCount(id: String): Result<Int>
    suspend fun getOutgoingCall(): Result<OutgoingCallResult>
    suspend fun setOutgoingCallPhone(id: String): Result<OutgoingCallResult>
    suspend fun deleteCustomer(id: String): Result<Unit>
}
