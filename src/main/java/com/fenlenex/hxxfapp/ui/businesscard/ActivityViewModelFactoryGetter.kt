/*
 * Hands out the host activity's default view-model factory, read anew on each call, and throws if
 * the fragment is detached.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * 获取 ActivityViewModelFactory 的 lambda 类
 */
class ActivityViewModelFactoryGetter(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
