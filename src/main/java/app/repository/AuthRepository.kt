/*
 * Keeps the user's authentication result. It calls a remote source with the token and tenant id
 * read from app preferences, and it saves every successful remote result to the cache source.
 * Reads use the cache first. Profile updates change the cache, then call the server. One lazily
 * built instance is returned by getInstance.
 */
package app.repository

import app.article.local.AuthCacheSource
import app.article.remote.RemoteAuthSource
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.model.bean.AuthResult
import com.fenlenex.hxxfapp.model.bean.Result
import data.api.AuthApi as AuthSource

class IAuthRepository(
        private val remoteSource: AuthSource,
        private val cacheSource: AuthCacheSource
) : BaseRepository(), AuthApi {

    companion object {
        private val instanceLazy =
                lazy {
                    IAuthRepository(
                            RemoteAuthSource.instance, AuthCacheSource()
                    )
                }

        fun getInstance(): AuthApi {
            return instanceLazy.value
        }
    }

    override suspend fun checkToken(type: Int): Result<AuthResult> {
        // A missing token or tenant id becomes an empty string, so the remote call is still made.
        val token = App.preferences.getString("key_user_token", null) ?: ""
        val tenantId = App.preferences.getString("key_user_tenant_id", null) ?: ""
        val result = remoteSource.checkToken(token, tenantId, type)
        // A failed result is returned unchanged and leaves the cache as it was.
        if (result is Result.Success) {
            //网络数据正确的时候
            cacheSource.setAuthResult(result.data)
        }
        return result
    }

    /**
     * 缓存
     */
    override suspend fun getAuthResult(): Result<AuthResult> {
        val cache = cacheSource.getAuthResult()
        if (cache is Result.Success) {
            return cache
        }
        // When the cache has no result, a successful remote check here also fills the cache again.
        return checkToken()
    }

    override suspend fun saveAuthResult(authResult: AuthResult) {
        cacheSource.setAuthResult(authResult)
    }

    override suspend fun updateUserInfo(
            headImg: String,
            name: String,
            authType: Int
    ): Result<AuthResult> {
        //更新缓存
        val authResult = cacheSource.getAuthResult()
        // The cached object is changed in place and written back. The cache keeps the new head
        // image and name even if the server call below fails.
        if (authResult is Result.Success) {
            authResult.data.headImg = headImg
            authResult.data.name = name
            cacheSource.setAuthResult(authResult.data)
        }
        //更新服务器
        val token = App.preferences.getString("key_user_token", null) ?: ""
        val tenantId = App.preferences.getString("key_user_tenant_id", null) ?: ""
        //更新服务器返回数据
        val result = remoteSource.bindAccount(token, tenantId, headImg, name, authType)
        //正确的时候 保存到缓存
        if (result is Result.Success) {
            //网络数据正确的时候
            cacheSource.setAuthResult(result.data)
        }
        return result
    }
}
