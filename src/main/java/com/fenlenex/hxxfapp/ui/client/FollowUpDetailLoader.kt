/*
 * Shows a loading indicator, then asks the view model to delete the follow-up record at position,
 * using its id as a string.
 */
package com.fenlenex.hxxfapp.ui.client

class FollowUpDetailLoader(
    val fragment: ClientDetailsFragment, val position: Int
) : () -> Unit {

    private  fun loadFollowUpDetail() {
        fragment.showLoading("加载中")
        // position must be a valid index into followUpRecords, or the lookup throws.
        fragment.viewModel.deleteClueRecord(fragment.followUpRecords[position].followUpId.toString())
    }

    override fun invoke() {
        loadFollowUpDetail()
    }
}
