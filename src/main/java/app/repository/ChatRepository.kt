package app.repository

import app.article.remote.IMRemoteSource
import com.fenlenex.hxxfapp.model.bean.ChatContentResult
import com.fenlenex.hxxfapp.model.bean.Result
import data.api.ChatApi as ChatRemoteApi

/**
 * 聊天仓库实现
 * Chat repository implementation
 * 
 * 负责聊天内容的获取和搜索
 * Responsible for chat content retrieval and search
 */
class ChatRepository(private val remoteSource: ChatRemoteApi) : BaseRepository(), ChatApi {

    /**
     * Lazily creates a single repository over the IM remote source; callers only see the ChatApi
     * interface.
     */
    companion object {
        private val instance by lazy { ChatRepository(IMRemoteSource.getInstance()) }
        
        /**
         * 获取聊天仓库单例实例
         * Get chat repository singleton instance
         */
        fun getInstance(): ChatApi = instance
    }

    /**
     * 根据时间获取聊天历史记录
     * Get chat history by time
     *
     * @param seesionId 会话ID / Session ID
     * @param rId 接收者ID / Receiver ID
     * @param time 时间戳 / Timestamp
     * @param count 消息数量 / Message count
     * @return 聊天历史分页结果 / Chat history page result
     */
    override suspend fun getChatHistoryByTime(
        seesionId: String,
        rId: String?,
        time: String?,
        count: Int
    ): Result<List<ChatContentResult>> {
        // 第五个参数使用默认值
        return remoteSource.getIMContents(null, seesionId, time, rId, business = count.toString())
    }

    /**
     * 获取聊天历史页
     * Get chat history page
     *
     * @param sId 发送者ID / Sender ID
     * @param rId 接收者ID / Receiver ID
     * @param pageSize 页大小 / Page size
     * @return 聊天历史分页结果 / Chat history page result
     */
    override suspend fun getChatHistoryPage(
        sId: String?,
        rId: String?,
        pageSize: Int
    ): Result<List<ChatContentResult>> {
        // 第五个参数使用默认值
        return remoteSource.getIMContents(null, null, rId, sId, business = pageSize.toString())
    }

    /**
     * 按会话ID和时间搜索聊天内容
     * Search chat contents by session ID and time
     *
     * @param seesionId 会话ID / Session ID
     * @param keyword 关键字 / Keyword
     * @param time 时间戳 / Timestamp
     * @param count 消息数量 / Message count
     * @return 聊天搜索结果 / Chat search result
     */
    override suspend fun searchChatContents(
        seesionId: String,
        keyword: String?,
        time: String?,
        count: Int
    ): Result<List<ChatContentResult>> {
        // getIMContents takes positional arguments, so the slot order matters: here the session id
        // goes in the first slot, the keyword in the fourth and "2" in the fifth. The history
        // calls instead pass the session id second and leave the fifth slot at its default. count
        // is sent as text, for example 20 becomes "20".
        return remoteSource.getIMContents(seesionId, null, time, keyword, "2", count.toString())
    }

    /**
     * 搜索聊天历史
     * Search chat history
     *
     * @param sId 发送者ID / Sender ID
     * @param keyword 关键字 / Keyword
     * @param pageSize 页大小 / Page size
     * @return 聊天搜索分页结果 / Chat search page result
     */
    override suspend fun searchChatHistory(
        sId: String?,
        keyword: String?,
        pageSize: Int
    ): Result<List<ChatContentResult>> {
        // Same slot layout as getChatHistoryPage, but the keyword takes the third slot where that
        // call passes rId, and "2" fills the fifth slot. pageSize is sent as text.
        return remoteSource.getIMContents(null, null, keyword, sId, "2", pageSize.toString())
    }

    /**
     * 获取聊天内容
     * Get chat content
     *
     * @param sId 发送者ID / Sender ID
     * @param rId 接收者ID / Receiver ID
     * @param messageId 消息ID / Message ID
     * @param type 消息类型 / Message type
     * @return 聊天消息结果 / Chat message result
     */
    override suspend fun getChatContent(
        sId: String,
        rId: String?,
        messageId: String?,
        type: String
    ): Result<ChatContentResult> {
        // Forwards all four values unchanged; rId and messageId may be null.
        return remoteSource.getChatMessage(sId, rId, messageId, type)
    }
}
