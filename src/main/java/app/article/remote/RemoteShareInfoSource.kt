/*
 * Submits a share record through the shared client's service and converts the response into a
 * Result. A "200" code gives Success with the body's data, any other code gives an Error with an
 * AppException from code, request id and message, and a caught exception becomes an Error.
 */
package app.article.remote

import app.net.error.AppException
import com.fenlenex.hxxfapp.model.bean.AddShareResult
import com.fenlenex.hxxfapp.model.bean.Result
import app.network.client.MainApiClient
import data.api.ShareApi

class RemoteShareInfoSource(
    private val client: MainApiClient
) : ShareApi{

    override suspend fun addShare(
        customerId: String,
        keepId: String,
        shareType: Int,
        source: Int,
        shareTitle: String,
        shareContent: String,
        shareImage: String,
        shareUrl: String,
        shareDesc: String,
        shareChannel: String
    ): Result<AddShareResult> {
        try {
            // The ten arguments are forwarded unchanged, in the order this method declares them.
            // Most are Strings, so reordering one list without the other would still compile but
            // put values in the wrong fields.
            val data = client.service.addShare(
                customerId,
                keepId,
                shareType,
                source,
                shareTitle,
                shareContent,
                shareImage,
                shareUrl,
                shareDesc,
                shareChannel
            )
            if (data.code == "200") {
                return Result.Success(data.data)
            } else {
                return Result.Error(
                    AppException.create(
                        data.code,
                        data.requestId,
                        data.message
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return Result.Error(e)
        }
    }
    companion object{
        /**
         * Created lazily with the shared MainApiClient on first use. getInstance exposes it only
         * as ShareApi.
         */
        private val INSTANCE : Lazy<RemoteShareInfoSource> = lazy { RemoteShareInfoSource(MainApiClient.instance) }

        fun getInstance() : ShareApi{
            return INSTANCE.value
        }
    }
}
