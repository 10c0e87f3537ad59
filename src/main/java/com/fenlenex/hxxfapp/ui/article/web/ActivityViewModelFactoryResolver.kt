/*
 * Lazily supplies the host activity's default ViewModel factory, so ViewModels can be shared at
 * activity scope.
 */
package com.fenlenex.hxxfapp.ui.article.web

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * 获取 ViewModelFactory
 */
class ActivityViewModelFactoryResolver(private val fragment: Fragment) : Function0<ViewModelProvider.Factory> {
    override operator fun invoke(): ViewModelProvider.Factory {
        // Throws if the fragment is not attached yet.
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
