/*
 * Implements ChatApi on top of MainApiClient's service: one method lists chat messages and the
 * other sends one. Both read the user token and tenant id from App.preferences on every call and
 * pass them with the request. A response whose code is the string "200" becomes Result.Success
 * with its data. Any other code becomes an AppException error, and exceptions are returned as
 * Result.Error instead of propagating.
 */
package app.article.remote

import app.net.error.AppException
import app.network.client.MainApiClient
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.model.bean.ChatContentResult
import com.fenlenex.hxxfapp.model.bean.Result
import data.api.ChatApi

/**
 *
 * ClassName:      [IMRemoteSource]
 * Description:    [IM联系人远程数据源获取器]
 */
class IMRemoteSource constructor(private val client: MainApiClient): ChatApi {
    companion object{
        /**
         * The first getInstance call creates the shared instance. The constructor stays public, so
         * other instances can still be made.
         */
        private val instanceLazy: Lazy<IMRemoteSource> = lazy{ IMRemoteSource(MainApiClient.instance) }
        fun getInstance(): IMRemoteSource {
            return instanceLazy.value
        }
    }

    /**
     * @param unreadCount 未读消息数量
     * @param readLimit 读取限制
     * @param imUserId 消息发送用户id
     **/
    override suspend fun getIMContents(
        unreadCount: String?,
        readLimit: String?,
        imUserId: String?,
        imGroup: String?,
        endAt: String?,
        startAt: String?
    ): Result<List<ChatContentResult>>{
        try {
            // The arguments go in a different order from this method's parameters: group, startAt,
            // user, unreadCount, readLimit, then endAt.
            val result = client.service.listChatMessages(
                imGroup,
                startAt,
                imUserId,
                unreadCount,
                readLimit,
                endAt,
                App.preferences.getString("key_user_token", null),
                App.preferences.getString("key_user_tenant_id", null)
            );
            return if (result.code == "200") {
                Result.Success(result.data);
            } else {
                Result.Error(AppException.create(result.code, result.requestId, result.message));
            }
        } catch (e: Exception) {
            return Result.Error(e);
        }
    }

    /**
     * @param content 发送的内容
     * @param contentClassify 发送的分类
     * @param imUserId im用户id
     * @param imGroup 群组
     **/
    override suspend fun getChatMessage(
        content: String?,
        contentClassify: String?,
        imUserId: String?,
        imGroup: String?
    ): Result<ChatContentResult> {
        return try {
            // This calls sendChatMessage, so the method posts content rather than fetching a
            // message.
            val result = client.service.sendChatMessage(
                content, contentClassify, imUserId, imGroup,
                App.preferences.getString("key_user_token", null),
                App.preferences.getString("key_user_tenant_id", null)
            );
            if(result.code == "200") {
                Result.Success(result.data);
            }else{
                Result.Error(AppException.create(result.code, result.requestId, result.message));
            }
        }catch (e: Exception){
            Result.Error(e);
        }
    }
}
