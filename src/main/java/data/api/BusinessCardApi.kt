/*
 * Declares reading and updating the current business card and fetching a share URL, each a suspend
 * call returning Result.
 */
package data.api

import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.model.bean.Result

/**
 * updateBusinessCard takes and returns the same CurrentBusinessCardInfoResult type.
 */
interface BusinessCardApi {

    /**
     * 更新名片
     */
    suspend fun updateBusinessCard(cardInfo: CurrentBusinessCardInfoResult): Result<CurrentBusinessCardInfoResult>

    /**
     * 获取名片信息
     */
    suspend fun getBusinessCard(): Result<CurrentBusinessCardInfoResult>

    /**
     * 获取名片的分享链接
     */
    suspend fun getCardShareUrl(getPicUrl: String, isPrivacy: Int): Result<String>
}
