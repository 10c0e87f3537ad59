/*
 * Returns the host activity's ViewModelStore, so ViewModels kept there belong to the activity and
 * outlive this fragment.
 */
package com.fenlenex.hxxfapp.ui.article

import androidx.fragment.app.Fragment

import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProducer(
    private val fragment: Fragment
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
