/*
 * Declares suspending auth calls that check a token, read and save an AuthResult, and update
 * profile data; all but the save return a Result.
 */
package app.repository

import com.fenlenex.hxxfapp.model.bean.AuthResult
import com.fenlenex.hxxfapp.model.bean.Result

interface AuthApi {
    suspend fun checkToken(mode: Int = 1): Result<AuthResult>
    suspend fun getAuthResult(): Result<AuthResult>
    suspend fun saveAuthResult(result: AuthResult)
    suspend fun updateUserInfo(headImg: String, name: String, authType: Int = 1): Result<AuthResult>
}
