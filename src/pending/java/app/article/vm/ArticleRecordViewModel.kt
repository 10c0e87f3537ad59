package app.article.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.attributes.Resource
import app.net.error.AppException
import app.net.error.CompanyQuitException
import app.net.error.ServerRestartException
import app.net.error.UnauthorizedException
import app.repository.ArticleApi
import app.repository.ArticleRepository
import com.fenlenex.hxxfapp.model.bean.CommonArticleDetails
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ArticleRecordModelSupplier : () -> ArticleApi {
    override fun invoke(): ArticleApi = ArticleRepository.instance()
}


class ArticleRecordViewModel : ViewModel() {

    private val repository: ArticleApi by lazy(ArticleRecordModelSupplier)

    private val articleDetailsState: MutableLiveData<Resource<Any>> = MutableLiveData()
    private val shareInfoState: MutableLiveData<Resource<Any>> = MutableLiveData()


    fun getArticleDetails(id : String, isCommonArticle: Boolean){
        GlobalScope.launch(Dispatchers.Main) {
            val res = if (!isCommonArticle){
                repository.getArticleDetails(id)
            }else{
                repository.getCommonArticleDetails(id)
            }
            when (res) {
                is Result.Success -> {
                    val articleDetails = res.data
                    //统一数据结构
                    articleDetailsState.value = Resource(
                            if (isCommonArticle) (articleDetails as CommonArticleDetails).toArticleDetails() else articleDetails
                    )


                }
                is Result.Error -> {
                    val exception = res.exception
                    when (exception) {
                        is UnauthorizedException -> {
                            shareInfoState.value =
                                    Resource("TokenInvalidateError" to (exception.message ?: ""))
                        }
                        is CompanyQuitException -> {
                            shareInfoState.value =
                                    Resource("CompanyInvalidateError" to (exception.message ?: ""))
                        }
                        is ServerRestartException -> {
                            shareInfoState.value =
                                    Resource("TokenInvalidateError" to (exception.message ?: ""))
                        }

                        is AppException -> {
                            shareInfoState.value =
                                    Resource(exception.code to (exception.message ?: "加载失败"))
                        }
                        else -> {
                            shareInfoState.value =
                                    Resource("NetworkError" to "网络异常")
                        }
                    }
                }
            }
        }

    }




}
