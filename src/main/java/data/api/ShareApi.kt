/*
 * Declares one call that answers with an AddShareResult.
 */
package data.api

import com.fenlenex.hxxfapp.model.bean.AddShareResult
import com.fenlenex.hxxfapp.model.bean.Result

/**
 * Of the ten arguments, only createUserId and operateUserId are Ints; the rest are Strings.
 */
interface ShareApi {

    /**
     * 获取素材分享链接
     */
    suspend fun addShare(
        userId: String,
        articleId: String,
        createUserId: Int,
        operateUserId: Int,
        shareType: String,
        publishTime: String,
        type: String,
        articleType: String,
        responseResult: String,
        imageUrlList: String,
    ): Result<AddShareResult>
}
