/*
 * Returns the host Activity's ViewModelStore, so fragments of that Activity resolve and share the
 * same ViewModel instances.
 */
package com.fenlenex.hxxfapp.ui.client

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/** Shared ViewModelStore from Activity */
class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
