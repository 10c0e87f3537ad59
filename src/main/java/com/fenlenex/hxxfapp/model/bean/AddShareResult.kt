/*
 * Holds the fields of a share result; every field is a non-null String.
 */
package com.fenlenex.hxxfapp.model.bean

data class AddShareResult(val articleId: String, val id: String, val mpShareId: String,
                          val shareType: String, val type: String, val xcxImgUrl: String)
