/*
 * Declares listing and deleting keep entries.
 */
package data.api

import com.fenlenex.hxxfapp.model.bean.KeepInfoResult
import com.fenlenex.hxxfapp.model.bean.Result

interface KeepApi {

    /**
     * fileId is required, while clueCode may be null.
     */
    suspend fun getKeepList(clueCode: String?, fileId: String): Result<List<KeepInfoResult>>

    /**
     * 根据id删除收藏
     */
    suspend fun deleteKeep(id: String): Result<Unit>
}
