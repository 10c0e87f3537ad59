package app.article.local

import com.fenlenex.hxxfapp.model.bean.ArticleParagraph
import com.google.gson.reflect.TypeToken

/**
 * 段落列表的 JSON 解析类型
 */
class ArticleParagraphListType : TypeToken<ArrayList<ArticleParagraph>>()
