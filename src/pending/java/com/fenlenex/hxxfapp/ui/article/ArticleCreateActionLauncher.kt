package com.fenlenex.hxxfapp.ui.article

import app.repository.AuthRepository
import app.attributes.logVerbose
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ArticleCreateActionLauncher : Function0<Unit> {
    private fun launchAuthFetch() {
        GlobalScope.launch {
            when (val result = AuthRepository.remoteApi.getAuthResult()) {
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
