package app.repository

import app.article.local.CopyHtmlCacheSource
import com.fenlenex.hxxfapp.model.bean.CopyHtmlResult
import com.fenlenex.hxxfapp.model.bean.Result
import data.api.CopyHtmlSource

/**
 * HTML缓存仓库
 * HTML Cache Repository implementation
 *
 * @property cacheSource 复制HTML数据源
 */
class HtmlCacheRepository(private val cacheSource: CopyHtmlSource) : BaseRepository(), CopyHtmlApi {

    /**
     * The single CopyHtmlCacheSource is created on first access and shared by every caller of
     * getInstance().
     */
    companion object {
        private val instance by lazy { HtmlCacheRepository(CopyHtmlCacheSource()) }
        
        /**
         * 获取仓库单例实例
         * Gets repository singleton instance
         */
        fun getInstance(): CopyHtmlApi = instance
    }

    /**
     * 获取复制的HTML内容
     * Get copied HTML content
     * 
     * @return 复制的HTML内容结果
     */
    override suspend fun getCopyHtml(): Result<CopyHtmlResult> {
        // Reads from the cache source, not the network.
        return cacheSource.getCopyHtml()
    }

    /**
     * 更新复制的HTML内容
     * Update copied HTML content
     * 
     * @param html HTML内容
     * @param text 文本内容
     */
    override suspend fun updateCopyHtml(html: String, text: String) {
        // An update writes through setClipboardContent, which takes the HTML and plain text
        // together, and returns nothing to the caller.
        cacheSource.setClipboardContent(html, text)
    }
}
