package app.article.vm

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.attributes.Resource
import app.attributes.logDebug
import app.repository.ArticleApi
import app.repository.ArticleParagraphApi
import app.repository.ArticleRepository
import app.repository.ArticleRepository2
import com.google.gson.Gson
import com.fenlenex.hxxfapp.model.bean.ArticleParagraph
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ArticleDetailsViewModel : ViewModel() {

    private val editService: ArticleParagraphApi by lazy(ArticleEditServiceSupplier)

    private val saveResult: MutableLiveData<Resource<SavingEditResult>> = MutableLiveData()
    fun getSaveResult(): LiveData<Resource<SavingEditResult>> {
        return saveResult
    }


    fun saveCurrEdit(list: List<ArticleParagraph>, title: String, action: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            // 最后一段不拼入正文
            val mapContent = if (list.size > 1) list.subList(0, list.size - 1)
                .map {
                    var html = ""
                    if (it.content.isNotBlank()) {
                        html += "<div class='margin28-btm'>" + TextUtils.htmlEncode(it.content) + "</div>"
                    }
                    if (it.img.isNotBlank()) {
                        html += "<img class='block margin35-btm' src='" + TextUtils.htmlEncode(it.img) + "' />"
                    }
                    if (it.video.isNotBlank() && it.videoImage.isNotBlank()) {
                        html +=
                                if (it.videoVertical == true) "<video controls class='block margin35-btm VerticalScreen' preload='auto' src='"
                                else "<video controls class='block margin35-btm' preload='auto' src='"
                        html += TextUtils.htmlEncode(it.video) + "' poster='${TextUtils.htmlEncode(it.videoImage)}'></video>"
                    }
                    return@map html
                } else emptyList()

            val content = if (mapContent.isEmpty()) "" else mapContent.reduce { acc, s -> "$acc$s" }
            content.chunked(2700).forEach {
                logDebug("saveCurrEdit content = $it", "ArticleDetailsVM")
            }

            editService.getParagraphDetails().let {
                if (it !is Result.Success) {
                    saveResult.value = Resource(SavingEditResult(false, "保存失败", action))
                    return@launch
                }

                it.data.also {
                    it.content = content
                    it.contentData = Gson().toJson(list.slice(0 until list.size - 1))
                    it.title = title
                }.also {
                    editService.saveParagraphs(it)
                }
                saveResult.value = Resource(SavingEditResult(true, "保存成功", action))
            }
        }
    }
}

object ArticleModelSupplier : () -> ArticleApi {
    override fun invoke(): ArticleApi = ArticleRepository.instance()
}

object ArticleEditServiceSupplier : () -> ArticleParagraphApi {
    override fun invoke(): ArticleParagraphApi = ArticleRepository2.instance()
}
