/*
 * Marks the fragment's client with deal status "1" after setting dealWin to true and showing a
 * loading indicator.
 */
package com.fenlenex.hxxfapp.ui.client

class ApproveClientAction(val fragment : ClientDetailsFragment):() -> Unit{
    private fun approveClient(){
        fragment.dealWin = true
        fragment.showLoading("加载中")
        fragment.viewModel.editClientDealStatus(fragment.args.id, "1")
    }

    override fun invoke() {
        approveClient()
    }
}
