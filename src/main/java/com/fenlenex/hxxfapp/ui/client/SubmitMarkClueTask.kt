/*
 * Shows loading, fills imgUrl and customerLevel in params, syncs params to the result, then calls
 * markClueTask.
 */
package com.fenlenex.hxxfapp.ui.client

import android.net.Uri

class SubmitMarkClueTask(val fragment : ClientMarkClueFragment):() -> Unit{
    private fun submitClue(){
        fragment.showLoading("加载中")
        // With at most one photo entry imgUrl stays null; otherwise it keeps non-empty Uris, cut
        // before "?x-oss-process=", e.g. "a.jpg?x-oss-process=s" becomes "a.jpg".
        fragment.params.imgUrl = if (fragment.photoData.size <= 1) null else fragment.photoData.filter { it.second != Uri.EMPTY }.map { it.second.toString().slice(0 until it.second.toString().indexOf("?x-oss-process=")) }.toCollection(ArrayList())
        if (fragment.customerType == 4 || fragment.customerType == 5){
            // For customer types 4 and 5, customerLevel is cleared unless signStatus is "1".
            if (fragment.params.signStatus != "1") fragment.params.customerLevel = ""
        }
        fragment.syncToResult(fragment.params)
        fragment.viewModel.markClueTask(fragment.params, fragment.customerType)
    }

    override fun invoke() {
        submitClue()
    }
}
