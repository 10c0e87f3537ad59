package app.repository

import com.fenlenex.hxxfapp.model.bean.ChatContentResult
import com.fenlenex.hxxfapp.model.bean.Result

/**
 * 聊天 API 接口
 * Chat API interface
 * 
 * 定义聊天相关的数据操作契约
 * Defines data operation contract for chat related operations
 */
interface ChatApi {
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
    suspend fun getChatHistoryByTime(
        seesionId: String,
        rId: String?,
        time: String?,
        count: Int
    ): Result<List<ChatContentResult>>

    /**
     * 获取聊天历史页
     * Get chat history page
     *
     * @param sId 发送者ID / Sender ID
     * @param rId 接收者ID / Receiver ID
     * @param pageSize 页大小 / Page size
     * @return 聊天历史分页结果 / Chat history page result
     */
    suspend fun getChatHistoryPage(
        sId: String?,
        rId: String?,
        pageSize: Int
    ): Result<List<ChatContentResult>>

    /**
     * 搜索聊天内容
     * Search chat contents
     *
     * @param seesionId 会话ID / Session ID
     * @param keyword 关键字 / Keyword
     * @param time 时间戳 / Timestamp
     * @param count 消息数量 / Message count
     * @return 聊天搜索结果 / Chat search result
     */
    suspend fun searchChatContents(
        seesionId: String,
        keyword: String?,
        time: String?,
        count: Int
    ): Result<List<ChatContentResult>>

    /**
     * 搜索聊天历史
     * Search chat history
     *
     * @param sId 发送者ID / Sender ID
     * @param keyword 关键字 / Keyword
     * @param pageSize 页大小 / Page size
     * @return 聊天搜索分页结果 / Chat search page result
     */
    suspend fun searchChatHistory(
        sId: String?,
        keyword: String?,
        pageSize: Int
    ): Result<List<ChatContentResult>>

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
    suspend fun getChatContent(
        sId: String,
        rId: String?,
        messageId: String?,
        type: String
    ): Result<ChatContentResult>
}
