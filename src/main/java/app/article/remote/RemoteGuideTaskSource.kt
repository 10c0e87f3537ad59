/*
 * Fetches the current user's new-member task list and wraps the reply in a Result. The token and
 * tenant id are read with null defaults, so a missing key reaches listNewMemberTasks as null
 * rather than "". Code "200" maps to Result.Success with the reply data. Any other code maps to
 * Result.Error with an AppException. A thrown exception is returned as Result.Error without being
 * printed.
 */
package app.article.remote

import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.model.bean.UserGuideTask
import app.network.client.MainApiClient
import app.net.error.AppException

class RemoteGuideTaskSource(private val client: MainApiClient) {
    companion object {
        val instance: RemoteGuideTaskSource by lazy { RemoteGuideTaskSource(MainApiClient.instance) }
    }

    suspend fun getUserGuideTasks(): Result<List<UserGuideTask>> {
        return try {
            val token = App.preferences.getString("key_user_token", null)
            val tenantId = App.preferences.getString("key_user_tenant_id", null)
            val resp = client.service.listNewMemberTasks(token, tenantId)
            if (resp.code == "200") {
                // The reply data is passed through unchecked, so an absent list is not replaced
                // with an empty one.
                Result.Success(resp.data)
            } else {
                Result.Error(exception = AppException.create(resp.code, resp.requestId, resp.message))
            }
        } catch (e: Exception) {
            Result.Error(exception = e)
        }
    }
}
