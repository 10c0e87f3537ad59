/*
 * Holds one article paragraph's text, image and video fields.
 */
package com.fenlenex.hxxfapp.model.bean

/**
 * Every property is a mutable var with a default, so instances can be built empty and filled
 * later; only videoVertical is nullable.
 */
data class ArticleParagraph(var showTools: Boolean = true,
                            var content: String = "",
                            var img: String = "",
                            var video: String = "",
                            var className: String = "showIcon",
                            var videoImage: String = "",
                            var contentStr: String = "",
                            var gifCoverImg: String = "",
                            var videoVertical: Boolean? = false  // 是否竖屏视频
)
