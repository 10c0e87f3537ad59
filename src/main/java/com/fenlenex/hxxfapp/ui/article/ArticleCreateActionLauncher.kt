/*
 * Each call starts a GlobalScope coroutine that fetches the auth result from the repository
 * singleton. On success it logs the data verbosely under the ArticlePageFrag tag; otherwise it
 * prints the error's stack trace.
 */
package com.fenlenex.hxxfapp.ui.article

import app.repository.IAuthRepository
import app.attributes.logVerbose
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ArticleCreateActionLauncher : Function0<Unit> {
    private fun launchAuthFetch() {
        // The coroutine belongs to no lifecycle, so invoke returns at once and the fetch and
        // logging finish later on their own.
        GlobalScope.launch {
            when (val result = IAuthRepository.getInstance().getAuthResult()) {
                is Result.Success -> {
                    val authResult = result.data
                    logVerbose(
                        authResult.toString(),
                        "ArticlePageFrag"
                    )
                }
                else -> {
                    val exception = (result as Result.Error).exception
                    exception.printStackTrace()
                }
            }
        }
    }

    override fun invoke() {
        launchAuthFetch()
    }
}
