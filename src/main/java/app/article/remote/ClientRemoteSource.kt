/*
 * Implements the ClueApi contract over the network through the service held by the injected
 * MainApiClient, with one suspend method per remote operation. Every method follows the same path:
 * it reads the user token and tenant id from App.preferences at call time, passes them with its
 * arguments to one service method, and turns the response into a Result. A response whose code is
 * exactly the string "200" becomes Result.Success, carrying either the response data or Unit. Any
 * other code becomes Result.Error, built by AppException.create from the code, request id and
 * message. Any Exception thrown while reading preferences or calling the service is returned as
 * Result.Error rather than rethrown, so callers only branch on the Result.
 */
package app.article.remote

import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.model.bean.ClientResult
import com.fenlenex.hxxfapp.model.bean.ClientSearchResult
import com.fenlenex.hxxfapp.model.bean.CluePackNotificationResult
import com.fenlenex.hxxfapp.model.bean.CluePackPageInfo
import com.fenlenex.hxxfapp.model.bean.CluePageInfo
import com.fenlenex.hxxfapp.model.bean.ClueTaskResult
import com.fenlenex.hxxfapp.model.bean.MarkClueTaskParams
import com.fenlenex.hxxfapp.model.bean.OutgoingCallResult
import com.fenlenex.hxxfapp.model.bean.Result
import data.api.ClueApi
import app.network.client.MainApiClient

/**
 * The client is the only field and nothing else is stored. Credentials are re-read on every call,
 * so a new login is picked up by the next request without rebuilding this object.
 */
class ClientRemoteSource(
    private val client: MainApiClient
) : ClueApi {

    /**
     * Creates a customer record from the marked clue through saveCustomer. Unlike updateCustomer,
     * it forwards customerLeaveInfoId and always sends a null id. On success the returned
     * ClientResult is the service's response data.
     */
    override suspend fun markClueTask(params: MarkClueTaskParams): Result<ClientResult> {
        return try {
            // Read on every call instead of being cached. If either key is absent, the default
            // null is passed on to the service.
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            // Arguments are named, so their order here need not follow the service declaration.
            // addWeChatFlag falls back to an empty string when null, while the other optional
            // fields pass through unchanged. imgUrl is comma-joined: null or an empty list gives
            // null, and ["a.jpg","b.jpg"] gives "a.jpg,b.jpg".
            val response = client.service.saveCustomer(
                addWeChatFlag = params.addWeChatFlag ?: "",
                age = params.age,
                customerLevel = params.customerLevel,
                dealStatus = params.dealStatus,
                id = null,  // 标记新客户，id 传 null
                name = params.name,
                phone = params.phone,
                remarks = params.remarks,
                sex = params.sex,
                signStatus = params.signStatus,
                signStatusRemark = params.signStatusRemark,
                auth = token,
                tenantId = tenantId,
                followUp = params.followup,
                imgUrl = params.imgUrl?.takeIf { it.isNotEmpty() }?.joinToString(","),
                isConnect = params.isConnect,
                customerLeaveInfoId = params.customerLeaveInfoId
            )
            // The code is compared as a string, so only exactly "200" counts as success; "0",
            // "201" or a null code all take the error branch.
            if (response.code == "200") {
                Result.Success(response.data)
            } else {
                // Written fully qualified because AppException is not imported. The server's code,
                // request id and message are carried into the error object.
                Result.Error(
                    app.net.error.AppException.create(
                        response.code,
                        response.requestId,
                        response.message
                    )
                )
            }
        } catch (e: Exception) {
            // Network, parsing and preference failures all end here as Result.Error holding the
            // original exception, so Exception subclasses do not propagate to the caller.
            Result.Error(e)
        }
    }

    /**
     * Sends only the new deal status for one clue. The service receives dealStatus first and
     * clueId second, the reverse of this method's parameter order. Success carries Unit because
     * the response data is not read.
     */
    override suspend fun updateDealStatus(clueId: String, dealStatus: String): Result<Unit> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val response = client.service.updateDealStatus(dealStatus, clueId, token, tenantId)
            if (response.code == "200") {
                Result.Success(Unit)
            } else {
                Result.Error(
                    app.net.error.AppException.create(
                        response.code,
                        response.requestId,
                        response.message
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * The keyword is forwarded unchanged. An empty keyword is not filtered out here, so what it
     * matches is left to the service.
     */
    override suspend fun searchClients(keyword: String): Result<List<ClientSearchResult>> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val response = client.service.searchCustomers(keyword, token, tenantId)
            if (response.code == "200") {
                Result.Success(response.data)
            } else {
                Result.Error(
                    app.net.error.AppException.create(
                        response.code,
                        response.requestId,
                        response.message
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Removes a follow-up identified by clueId. As in the other Unit methods, only the response
     * code decides the outcome.
     */
    override suspend fun deleteFollowUp(clueId: String): Result<Unit> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val response = client.service.deleteFollowUp(clueId, token, tenantId)
            if (response.code == "200") {
                Result.Success(Unit)
            } else {
                Result.Error(
                    app.net.error.AppException.create(
                        response.code,
                        response.requestId,
                        response.message
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Returns the phone number string that the service puts in the response data for this clue.
     */
    override suspend fun getCallPhone(clueId: String): Result<String> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val response = client.service.fetchCallPhone(clueId, token, tenantId)
            if (response.code == "200") {
                Result.Success(response.data)
            } else {
                Result.Error(
                    app.net.error.AppException.create(
                        response.code,
                        response.requestId,
                        response.message
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * All three filters are nullable and passed through as they are, so a caller can leave any of
     * them out. pageNo is carried as a String, not a number.
     */
    override suspend fun getCluePackNotifications(
        clueId: String?,
        packId: String?,
        pageNo: String?
    ): Result<List<CluePackNotificationResult>> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val response = client.service.listCluePackNotifications(clueId, packId, pageNo, token, tenantId)
            if (response.code == "200") {
                Result.Success(response.data)
            } else {
                Result.Error(
                    app.net.error.AppException.create(
                        response.code,
                        response.requestId,
                        response.message
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Edits an existing customer with the same field mapping as markClueTask. The differences are
     * that the id comes from params and customerLeaveInfoId is not sent.
     */
    override suspend fun updateCustomer(params: MarkClueTaskParams): Result<ClientResult> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            // imgUrl follows the same rule as in markClueTask: null or an empty list becomes null,
            // and otherwise the values are comma-joined.
            val response = client.service.updateCustomer(
                addWeChatFlag = params.addWeChatFlag ?: "", // 是否添加微信
                age = params.age, // 年龄
                customerLevel = params.customerLevel, // 客户等级
                dealStatus = params.dealStatus, // 跟进状态
                id = params.id.takeIf { it.isNotBlank() }, // 空白 id 传 null
                name = params.name,
                phone = params.phone,
                remarks = params.remarks,
                sex = params.sex,
                signStatus = params.signStatus,
                signStatusRemark = params.signStatusRemark,
                auth = token,
                tenantId = tenantId,
                followUp = params.followup, // 跟进描述
                imgUrl = params.imgUrl?.takeIf { it.isNotEmpty() }?.joinToString(","),
                isConnect = params.isConnect // 是否接通
            )
            if (response.code == "200") {
                Result.Success(response.data)
            } else {
                Result.Error(
                    app.net.error.AppException.create(
                        response.code,
                        response.requestId,
                        response.message
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Fetches one page of clue tasks. The eleven filters are forwarded positionally in exactly
     * this order, followed by token and tenant id. Reordering parameters here or in the service
     * would change which filter each value fills.
     */
    override suspend fun getClueTasks(
        dealStatus: String?,
        orderBy: String?,
        isMetOnLastCall: String?,
        twoCallback: String?,
        pageNo: String?,
        callbackStartTime: String?,
        callbackEndTime: String?,
        createTimeStart: String?,
        createTimeEnd: String?,
        startTodayDi: String?,
        endTodayDi: String?
    ): Result<CluePageInfo<ClueTaskResult>> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            // Positional call: the callback, creation and startTodayDi/endTodayDi ranges go as
            // start/end pairs. A null in any slot is handed to the service unchanged.
            val response = client.service.listCustomerFlowCalls(
                dealStatus,
                orderBy,
                isMetOnLastCall,
                twoCallback,
                pageNo,
                callbackStartTime,
                callbackEndTime,
                createTimeStart,
                createTimeEnd,
                startTodayDi,
                endTodayDi,
                token,
                tenantId
            )
            if (response.code == "200") {
                Result.Success(response.data)
            } else {
                Result.Error(
                    app.net.error.AppException.create(
                        response.code,
                        response.requestId,
                        response.message
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Loads one customer's details by clueId via getCustomer. The ClientResult type is the same
     * one returned by markClueTask and updateCustomer.
     */
    override suspend fun getClientInfo(clueId: String): Result<ClientResult> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val response = client.service.getCustomer(clueId, token, tenantId)
            if (response.code == "200") {
                Result.Success(response.data)
            } else {
                Result.Error(
                    app.net.error.AppException.create(
                        response.code,
                        response.requestId,
                        response.message
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Lists clue packs filtered by type, customer name and phone, each of which may be null. The
     * result is a single CluePackPageInfo, not a list.
     */
    override suspend fun getCluePacks(
        packType: String?,
        customerName: String?,
        customerPhone: String?
    ): Result<CluePackPageInfo> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val response = client.service.listCluePacks(packType, customerName, customerPhone, token, tenantId)
            if (response.code == "200") {
                Result.Success(response.data)
            } else {
                Result.Error(
                    app.net.error.AppException.create(
                        response.code,
                        response.requestId,
                        response.message
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Sends packId as the followUp argument of addFollowUp, the joined phones as imgUrl, and
     * clueId as id. Phones are comma-joined: ["a","b"] gives "a,b", while null or an empty list
     * gives null.
     */
    override suspend fun assignClues(clueId: String, packId: String?, phones: List<String>?): Result<Unit> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val phonesParam = phones?.takeIf { it.isNotEmpty() }?.joinToString(",")
            val response = client.service.addFollowUp(
                followUp = packId,
                imgUrl = phonesParam,
                id = clueId,
                auth = token,
                tenantId = tenantId
            )
            if (response.code == "200") {
                Result.Success(Unit)
            } else {
                Result.Error(
                    app.net.error.AppException.create(
                        response.code,
                        response.requestId,
                        response.message
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Returns the Int that getTelephoneJobStatus puts in the response data for this clue.
     */
    override suspend fun getClueCount(clueId: String): Result<Int> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val response = client.service.getTelephoneJobStatus(clueId, token, tenantId)
            if (response.code == "200") {
                Result.Success(response.data)
            } else {
                Result.Error(
                    app.net.error.AppException.create(
                        response.code,
                        response.requestId,
                        response.message
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Takes no arguments beyond the stored credentials and returns the OutgoingCallResult from
     * getAxbPhone.
     */
    override suspend fun getOutgoingCall(): Result<OutgoingCallResult> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val response = client.service.getAxbPhone(token, tenantId)
            if (response.code == "200") {
                Result.Success(response.data)
            } else {
                Result.Error(
                    app.net.error.AppException.create(
                        response.code,
                        response.requestId,
                        response.message
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Returns the same result type as getOutgoingCall but calls setAxbPhone with the clue id. The
     * two differ only in the service method and this extra argument.
     */
    override suspend fun setOutgoingCallPhone(clueId: String): Result<OutgoingCallResult> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val response = client.service.setAxbPhone(clueId, token, tenantId)
            if (response.code == "200") {
                Result.Success(response.data)
            } else {
                Result.Error(
                    app.net.error.AppException.create(
                        response.code,
                        response.requestId,
                        response.message
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    /**
     * Deletes the customer by clueId. A non-"200" code still returns normally as Result.Error, so
     * callers must check the Result to learn whether the record was removed.
     */
    override suspend fun deleteCustomer(clueId: String): Result<Unit> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val response = client.service.deleteCustomer(clueId, token, tenantId)
            if (response.code == "200") {
                Result.Success(Unit)
            } else {
                Result.Error(
                    app.net.error.AppException.create(
                        response.code,
                        response.requestId,
                        response.message
                    )
                )
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    companion object {

        /**
         * Built once on first access, using lazy's default synchronized mode, so concurrent first
         * callers get the same instance. The constructor stays public, so other instances with a
         * different client can still be created.
         */
        val instance: ClientRemoteSource by lazy {
            ClientRemoteSource(MainApiClient())
        }
    }
}
