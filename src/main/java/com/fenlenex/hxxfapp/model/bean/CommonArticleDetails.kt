/*
 * Holds one article's detail fields, with a default for every property, and turns them into an
 * ArticleDetails; that object is built from positional arguments, so their order must match its
 * constructor exactly.
 */
package com.fenlenex.hxxfapp.model.bean

data class CommonArticleDetails(
        val content: String? = "",//富文本内容
        var contentType: Int = 2,
        val coverImg: String? = "",//封面
        val createTime: Long = 0,
        val createUser: Long = 0,
        val description: String? = "",
        val id: Long = 0,
        val publishTime: Long? = 0,
        val resourceInfo: String = "",//资源信息
        val resourceUrl: String? = "",
        val scanCount: Long = 0,//文章浏览量
        val scanCustomerCount: Int = 0,
        val shareCount: Long = 0,
        val status: Int = 2,//文章状态
        val title: String = "",
        val top: Int = 0,//文章置顶
        val type: Int = 1

) {
  /**
   * Null description and resourceUrl become empty strings and a null publishTime becomes 0.
   * Content and coverImg pass through and may be null. scanCount and top are not carried over.
   */
  fun toArticleDetails(): ArticleDetails{
      // All arguments are positional: a literal 1 comes first, null is third, and three empty
      // strings follow createUser, so reordering them here would silently shift values.
      return ArticleDetails(
              1,
              content,
              null,
              contentType,
              coverImg,
              createTime,
              createUser,
              "",
              "",
              "",
              description?:"",
              id,
              publishTime?:0,
              resourceInfo,
              resourceUrl?:"",
              status,
              title,
              type,
              scanCustomerCount,
              shareCount

      )
  }
}
