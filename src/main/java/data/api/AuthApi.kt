/*
 * Declares two sign-in calls, each answering with an AuthResult inside Result.
 */
package data.api

import com.fenlenex.hxxfapp.model.bean.AuthResult
import com.fenlenex.hxxfapp.model.bean.Result

/**
 * smsCode is an Int in checkToken but a String in bindAccount.
 */
interface AuthApi {

    /**
     * 登录
     */
    suspend fun checkToken(area: String, phone: String, smsCode: Int): Result<AuthResult>

    /**
     * 绑定账户
     */
    suspend fun bindAccount(bindCode: String, area: String, phone: String, smsCode: String, smsType: Int): Result<AuthResult>
}
