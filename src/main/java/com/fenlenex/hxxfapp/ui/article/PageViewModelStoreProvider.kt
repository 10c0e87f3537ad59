/*
 * Supplies the host activity's ViewModelStore on each invoke, so view models stored there are
 * activity-scoped.
 */
package com.fenlenex.hxxfapp.ui.article

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class PageViewModelStoreProvider(
    private val fragment: Fragment
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
