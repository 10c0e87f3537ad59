/*
 * Fetches the list of available versions through the shared client's service and returns a Result.
 * A "200" code gives Success with the body's entity list, any other code gives an Error holding an
 * AppException built from code, request id and message, and a thrown exception becomes an Error.
 */
package app.article.remote

import app.net.error.AppException
import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.model.bean.VersionInfo
import app.network.client.MainApiClient
import data.api.VersionListApi

class RemoteH5VersionSource(
    private val client: MainApiClient
) : VersionListApi {


    override suspend fun getVersionList(): Result<List<VersionInfo>> {
        return try {
            // Both arguments are fixed literals, so every call sends the same request.
            val data = client.service.listAvailableVersions("3", "1.0.0")
            if (data.code == "200") {
                return Result.Success(data.data.sysVersionEntityList)
            } else {
                return Result.Error(
                    AppException.create(
                        data.code,
                        data.requestId,
                        data.message
                    )
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return Result.Error(e)
        }
    }

    companion object {
        /**
         * The instance is built on first getInstance call with the shared MainApiClient, and later
         * calls reuse it.
         */
        private val INSTANCE: Lazy<RemoteH5VersionSource> =
            lazy { RemoteH5VersionSource(MainApiClient.instance) }

        fun getInstance(): RemoteH5VersionSource = INSTANCE.value
    }
}
