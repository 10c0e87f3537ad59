package app.repository

import com.fenlenex.hxxfapp.model.bean.KeepInfoResult
import com.fenlenex.hxxfapp.model.bean.Result

/**
 * 收藏信息API
 * Keep Information API interface
 * 
 * 定义收藏信息管理相关的数据操作契约
 * Defines data operation contract for keep information management related operations
 */
interface KeepInfoApi {
    /**
     * 获取收藏信息列表
     * Get keep information list
     * @param keepId 收藏ID（可选）
     * @param pageSize 页面大小
     * @return 收藏信息结果列表
     */
    suspend fun getKeepInfoList(keepId: String? = null, pageSize: String = "15"): Result<List<KeepInfoResult>>
    
    /**
     * 移除收藏信息
     * Remove keep information
     * @param id 要移除的收藏ID
     * @return 操作结果
     */
    suspend fun removeKeepInfo(id: String): Result<Unit>
}
