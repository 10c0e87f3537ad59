/*
 * Moves to the main thread, dismisses the fragment's loading dialog if there is one, and shows the
 * received message as an error toast.
 */
package com.fenlenex.hxxfapp.ui.article

import app.attributes.showErrorToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UploadErrorCallback(private val fragment: ArticleEditFragment) : (String) -> Unit {
    override fun invoke(message: String) {
        GlobalScope.launch(Dispatchers.Main) {
            fragment.loadingDialog?.dismiss()
            showErrorToast(message, fragment.requireContext())
        }
    }
}
