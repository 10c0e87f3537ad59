/*
 * Works as a factory: each call returns a new RemoteArticleControlSource over
 * MainApiClient.instance.
 */
package app.article.remote

import app.network.client.MainApiClient

/**
 *
 * Description:    [文章浏览控制类远程数据源的初始化]
 */
object DefaultSourceInitializer:()-> RemoteArticleControlSource {
    override fun invoke(): RemoteArticleControlSource {
        return RemoteArticleControlSource(MainApiClient.instance);
    }
}
