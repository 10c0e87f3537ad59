/*
 * Lazily supplies the host activity's default ViewModel factory, so ViewModels can be shared at
 * activity scope.
 */
package com.fenlenex.hxxfapp.ui.article.web

import androidx.fragment.app.Fragment

/**
 * 获取 ViewModelFactory
 */
class ActivityViewModelFactoryProvider(private val fragment: Fragment) : Function0<androidx.lifecycle.ViewModelProvider.Factory> {
    override operator fun invoke(): androidx.lifecycle.ViewModelProvider.Factory {
        // Throws if the fragment is not attached yet.
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
