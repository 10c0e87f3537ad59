/*
 * When invoked, asks the fragment's articleViewModel to delete the article whose id comes from the
 * fragment's args.
 */
package com.fenlenex.hxxfapp.ui.article

class CommentRefresher(
    private val fragment: ArticleDetailsFragment,
) : Function0<Unit> {
    override fun invoke() {
        refreshComments()
    }

    private fun refreshComments() {
        fragment.articleViewModel.deleteArticle(fragment.args.articleId)
    }
}
