package app.repository

import com.fenlenex.hxxfapp.model.bean.Result

/**
 * 基础Repository类
 * 提供统一的错误处理
 */
open class BaseRepository {
    
    /**
     * 安全执行远程请求
     * @param call 网络请求代码
     * @param msg 错误提示信息
     * @return Result 统一包装返回值
     */
    suspend fun <T : Any> safeApiCall(
        call: suspend () -> Result<T>,
        msg: String
    ): Result<T> {
        // Catches any Exception, including coroutine CancellationException, so a cancelled call
        // also comes back as Result.Error.
        return try {
            call()
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(RuntimeException(msg, e))
        }
    }
}
