/*
 * Describes one guide task with a code, finish value, text and title; the companion holds the
 * known code strings.
 */
package com.fenlenex.hxxfapp.model.bean

data class UserGuideTask(val code: String, val finish: Int, val text: String, val title: String){
    /**
     * Known task codes, shared as compile-time constants.
     */
    companion object{
        const val CODE_SHARE_BC = "lead_share_business_card"
        const val CODE_SHARE_ARTICLE = "lead_share_article"
        const val CODE_COMPLETE_BC = "lead_do_business_card"
        const val CODE_COMPLETE_ORI_ARTICLE = "lead_do_article_yc"
        const val CODE_COMPLETE_REPRINT_ARTICLE = "lead_do_article_zz"
        const val CODE_CHAT = "lead_im_lyl"
    }
}
