/*
 * Marks the fragment's client with deal status "2" after setting dealWin to false and showing a
 * loading indicator.
 */
package com.fenlenex.hxxfapp.ui.client

class RejectClientAction(val fragment : ClientDetailsFragment):() -> Unit{
    private fun rejectClient(){
        fragment.dealWin = false
        fragment.showLoading("加载中")
        fragment.viewModel.editClientDealStatus(fragment.args.id, "2")
    }

    override fun invoke() {
        rejectClient()
    }
}
