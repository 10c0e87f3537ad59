/*
 * Wraps two account calls on the shared API client and turns each reply into a Result. checkToken
 * and bindAccount share one shape: call the service, return Result.Success with the reply data
 * when the code is "200", otherwise return Result.Error carrying an AppException built from the
 * reply's code, request id and message. Any exception thrown by the call is printed and returned
 * as Result.Error instead of being rethrown.
 */
package app.article.remote

import com.fenlenex.hxxfapp.model.bean.AuthResult
import com.fenlenex.hxxfapp.model.bean.Result
import data.api.AuthApi
import app.network.client.MainApiClient
import app.net.error.AppException

class RemoteAuthSource(private val client: MainApiClient) : AuthApi {
    companion object {
        /**
         * Built on first access from MainApiClient.instance; later accesses reuse the same object.
         */
        val instance: RemoteAuthSource by lazy { RemoteAuthSource(MainApiClient.instance) }
    }

    override suspend fun checkToken(
        account: String,
        password: String,
        type: Int
    ): Result<AuthResult> {
        return try {
            val resp = client.service.checkJtToken(account, password, type)
            // The code is compared as a string, so any value other than exactly "200" takes the
            // error branch.
            if (resp.code == "200") {
                Result.Success(resp.data)
            } else {
                Result.Error(exception = AppException.create(resp.code, resp.requestId, resp.message))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(exception = e)
        }
    }

    override suspend fun bindAccount(
        account: String,
        password: String,
        name: String,
        avatar: String,
        type: Int
    ): Result<AuthResult> {
        return try {
            val resp = client.service.updateMemberProfile(
                account,
                password,
                type,
                normalizeInput(name),
                normalizeInput(avatar)
            )
            if (resp.code == "200") {
                Result.Success(resp.data)
            } else {
                Result.Error(exception = AppException.create(resp.code, resp.requestId, resp.message))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(exception = e)
        }
    }

    /** Empty input becomes null, whitespace-only input becomes "". */
    fun normalizeInput(value: String): String? {
        // Input that is not blank is passed through untrimmed, so " Bob " stays " Bob ".
        return when {
            value.isEmpty() -> null
            value.isBlank() -> ""
            else -> value
        }
    }
}
