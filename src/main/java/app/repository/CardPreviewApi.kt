/*
 * Declares reading and saving business card info, plus preview creation, which returns a string in
 * a Result with mode defaulting to 1.
 */
package app.repository

import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.model.bean.Result

interface CardPreviewApi {
    suspend fun saveBusinessCardInfo(info: CurrentBusinessCardInfoResult): Result<CurrentBusinessCardInfoResult>
    suspend fun getCurrentBusinessCardInfo(): Result<CurrentBusinessCardInfoResult>
    suspend fun createCardPreview(id: String, mode: Int = 1): Result<String>
}
