/*
 * Returns the hosting activity's ViewModelStore on each call, so ViewModels are scoped to the
 * activity, and throws if detached.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val context: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        val activity = context.requireActivity()
        return activity.viewModelStore
    }
}
