/*
 * Returns the host activity's view-model store on each call, so the view models kept there are
 * shared with the activity.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * 获取 ActivityViewModelStore 的 lambda 类
 */
class ActivityViewModelStoreGetter(private val fragment: Fragment) : () -> ViewModelStore {
    
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
