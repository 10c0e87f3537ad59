/*
 * Loads and removes kept-meal records through a repository that is fetched lazily, and publishes
 * the outcomes on three LiveData streams. Each call runs in GlobalScope on Dispatchers.IO and uses
 * postValue, so observers get results on the main thread. The coroutines are not tied to the
 * ViewModel's lifecycle. Successful results go to the list stream or the operation stream, and
 * both failure paths post to the shared error stream as a pair of a label string and the
 * exception.
 */
package app.message.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.attributes.Resource
import app.repository.KeepInfoApi
import app.repository.KeepInfoRepository
import com.fenlenex.hxxfapp.model.bean.KeepInfoResult
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MessageViewModel : ViewModel() {

    /**
     * RepositoryFactory serves as the lazy initializer, so KeepInfoRepository.getInstance() runs
     * only on the first repository access.
     */
    private val repository: KeepInfoApi by lazy(RepositoryFactory)

    // 异常结果数据
    private val errorLiveData = MutableLiveData<Resource<Pair<String, Exception>>>()
    val errorResults: LiveData<Resource<Pair<String, Exception>>>
        get() = errorLiveData

    // 留餐信息列表数据
    private val keepInfoListData = MutableLiveData<Resource<List<KeepInfoResult>>>()
    val keepInfoListResults: LiveData<Resource<List<KeepInfoResult>>>
        get() = keepInfoListData

    // 留餐信息操作结果数据
    private val keepInfoResultData = MutableLiveData<Resource<Unit>>()
    val keepInfoResults: LiveData<Resource<Unit>>
        get() = keepInfoResultData

    /**
     * 查询留餐信息列表
     */
    fun getKeepInfoList(lastId: String? = null) {
        // lastId defaults to null and is passed to the repository unchanged.
        GlobalScope.launch(Dispatchers.IO) {
            when (val result = repository.getKeepInfoList(lastId)) {
                is Result.Success -> {
                    keepInfoListData.postValue(Resource(result.data))
                }
                is Result.Error -> {
                    val ex = result.exception
                    ex.printStackTrace()
                    errorLiveData.postValue(Resource("getKeepInfoList" to ex))
                }
            }

        }
    }

    /**
     * 移除留餐信息
     */
    fun call4KeepInfo(keepInfoId: String) {
        GlobalScope.launch(Dispatchers.IO) {
            // A successful removal posts Unit, so observers learn only that the call finished, not
            // which id was removed.
            when (val result = repository.removeKeepInfo(keepInfoId)) {
                is Result.Success -> {
                    keepInfoResultData.postValue(Resource(Unit))
                }
                is Result.Error -> {
                    val ex = result.exception
                    ex.printStackTrace()
                    errorLiveData.postValue(Resource("getKeepInfoList" to ex))
                }
            }
        }
    }

    /**
     * The object implements the function type () -> KeepInfoApi, which is what lets it be passed
     * directly to lazy.
     */
    private object RepositoryFactory : () -> KeepInfoApi {
        override fun invoke(): KeepInfoApi {
            return KeepInfoRepository.getInstance()
        }

    }
}
