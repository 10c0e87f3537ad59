/*
 * Each invocation builds a new ClientRemoteSource over the shared MainApiClient.instance.
 */
package app.article.remote

import app.network.client.MainApiClient

/**
 * 创建[ClientRemoteSource]实例的初始化函数
 */
object ClientSourceInitializer: ()-> ClientRemoteSource {
    override fun invoke(): ClientRemoteSource {
        return ClientRemoteSource(MainApiClient.instance)
    }
}
