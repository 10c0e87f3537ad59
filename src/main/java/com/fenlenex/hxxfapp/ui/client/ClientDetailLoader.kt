/*
 * Shows a loading indicator, then asks the view model to delete the client whose id the fragment's
 * args hold.
 */
package com.fenlenex.hxxfapp.ui.client

class ClientDetailLoader(val fragment : ClientDetailsFragment):() -> Unit{
    private fun loadClientDetail(){
        fragment.showLoading("加载中")
        fragment.viewModel.deleteClient(fragment.args.id)
    }

    override fun invoke() {
        loadClientDetail()
    }
}
