package com.fenlenex.hxxfapp.ui.businesscard

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Activity 的 ViewModelStore 提供者
 */
class ActivityViewModelStoreProvider(
    private val fragment: Fragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
