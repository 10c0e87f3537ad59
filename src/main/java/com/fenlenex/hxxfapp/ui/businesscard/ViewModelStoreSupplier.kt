/*
 * Returns the host activity's ViewModelStore, so view models created through it live at activity
 * scope.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ViewModelStoreSupplier(val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
