/*
 * Keeps one AuthResult in memory and returns Result.Error when it is empty. Each replacement
 * copies the previous activeTenantId onto the new value unless isKeepTenant is true.
 */
package app.article.local

import com.fenlenex.hxxfapp.model.bean.AuthResult
import com.fenlenex.hxxfapp.model.bean.Result

class AuthCacheSource {

    private var authResult: AuthResult? = null

    suspend fun getAuthResult(): Result<AuthResult> {
        return authResult?.let {
            Result.Success(it)
        } ?: Result.Error(NoSuchElementException("获取用户信息缓存失败"))
    }

    /**
     * 更新缓存
     */
    suspend fun setAuthResult(authResult: AuthResult?, isKeepTenant: Boolean = false) {
        // This must be read before the overwrite below. A missing previous tenant later becomes an
        // empty string.
        val lastTenantId = this.authResult?.activeTenantId
        this.authResult = authResult
        if (!isKeepTenant && authResult != null) {
            authResult.activeTenantId = lastTenantId ?: ""
        }
    }
}
