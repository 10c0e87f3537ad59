/*
 * Shows a loading dialog, then asks the fragment's view model to delete the follow-up record at
 * the stored position, using its id.
 */
package com.fenlenex.hxxfapp.ui.client

import com.fenlenex.hxxfapp.model.bean.ClueRecord

class FollowUpLoader(
    private val fragment: ClueDetailsFragment,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        fragment.showLoadingDialog("加载中")
        // The entry at position must exist and be a ClueRecord, or the index or cast throws after
        // the dialog is already shown.
        fragment.viewModel.deleteClueRecord(
            (fragment.followUpRecords[position] as ClueRecord).followUpId.toString()
        )
    }
}
