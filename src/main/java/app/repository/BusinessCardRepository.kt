package app.repository

import app.article.remote.RemoteBusinessCardInfoSource
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.model.bean.Result
import data.api.BusinessCardApi

/**
 * 名片仓库
 * Business card repository implementation
 * 
 * @property remoteSource 远程数据源
 */
class BusinessCardRepository(private val remoteSource: BusinessCardApi) : BaseRepository(), CardPreviewApi {

    /**
     * The instance is built once, on the first getInstance() call; Kotlin's default lazy is
     * synchronized, so concurrent first callers still share one repository.
     */
    companion object {
        private val instance by lazy { BusinessCardRepository(RemoteBusinessCardInfoSource.instance) }
        
        /**
         * 获取仓库单例
         * Get repository singleton instance
         */
        fun getInstance(): CardPreviewApi = instance
    }

    /**
     * 保存名片信息
     * Save business card information
     * 
     * @param result 当前名片信息结果
     * @return 处理后的名片信息
     */
    override suspend fun saveBusinessCardInfo(result: CurrentBusinessCardInfoResult): Result<CurrentBusinessCardInfoResult> {
        // The card is forwarded to the remote source as-is and its Result is returned unchanged;
        // nothing is cached here.
        return remoteSource.updateBusinessCard(result)
    }

    /**
     * 获取当前用户的名片信息
     * Get current user's business card information
     * 
     * @return 当前名片信息结果
     */
    override suspend fun getCurrentBusinessCardInfo(): Result<CurrentBusinessCardInfoResult> {
        return remoteSource.getBusinessCard()
    }

    /**
     * 创建名片预览
     * Create business card preview
     * 
     * @param cardId 名片ID
     * @param publicStatus 公开状态
     * @return 预览链接结果
     */
    override suspend fun createCardPreview(cardId: String, publicStatus: Int): Result<String> {
        // The preview link comes from the remote share URL call, with publicStatus passed through
        // without checks.
        return remoteSource.getCardShareUrl(cardId, publicStatus)
    }
}
