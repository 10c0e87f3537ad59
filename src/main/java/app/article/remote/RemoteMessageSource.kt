/*
 * Lists and deletes keep records through the shared client's service, reading the user token and
 * tenant id from App.preferences on every call so the values stored at that moment are sent. Both
 * methods map a "200" code to Success, any other code to an Error holding an AppException, and a
 * thrown exception to an Error, so callers receive a Result instead of an exception.
 */
package app.article.remote

import app.net.error.AppException
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.model.bean.KeepInfoResult
import com.fenlenex.hxxfapp.model.bean.Result
import app.network.client.MainApiClient
import data.api.KeepApi

class RemoteMessageSource(
    private val client: MainApiClient
) : KeepApi {


    override suspend fun getKeepList(
        id: String?,
        clientId: String,
    ): Result<List<KeepInfoResult>> {
        return try {
            val data = client.service.listKeepInfo(
                id,
                clientId,
                App.preferences.getString("key_user_token", null),
                App.preferences.getString("key_user_tenant_id", null),
            )

            if (data.code == "200") {
                return Result.Success(data.data)
            } else {
                return Result.Error(
                    AppException.create(
                        data.code,
                        data.requestId,
                        data.message,
                    )
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return Result.Error(e)
        }
    }

    override suspend fun deleteKeep(id: String): Result<Unit> {
        return try {
            // Deletion goes through callLeaveInfo. Only the code is checked and the response body
            // is dropped, giving Success(Unit).
            val data = client.service.callLeaveInfo(
                id,
                App.preferences.getString("key_user_token", null),
                App.preferences.getString("key_user_tenant_id", null),
            )

            if (data.code == "200") {
                return Result.Success(Unit)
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
        private val INSTANCE: Lazy<RemoteMessageSource> =
            lazy { RemoteMessageSource(MainApiClient.instance) }

        /**
         * Returns the KeepApi type rather than the concrete class, so callers see only the keep
         * operations.
         */
        fun getInstance(): KeepApi = INSTANCE.value
    }
}
