/*
 * Declares fetching chat contents with filters and fetching one conversation's record.
 */
package data.api

import com.fenlenex.hxxfapp.model.bean.ChatContentResult
import com.fenlenex.hxxfapp.model.bean.Result

interface ChatApi {

    /**
     * Every filter defaults to an empty string except autoCancel, which defaults to null. Callers
     * therefore pass only the filters they need.
     */
    suspend fun getIMContents(
        lastTime: String? = "",
        keyword: String? = "",
        phone: String? = "",
        clue: String? = "",
        autoCancel: String? = null,
        business: String? = "",
    ): Result<List<ChatContentResult>>

    /**
     * 获取某一会话的记录
     *
     * @param phone 电话
     * @param channelNo 渠道号
     * @param aigcExtensionContent 要获取的内容
     * @param contentTemplate 内容模板
     */
    suspend fun getChatMessage(phone: String?, channelNo: String?, aigcExtensionContent: String?, contentTemplate: String?): Result<ChatContentResult>
}
