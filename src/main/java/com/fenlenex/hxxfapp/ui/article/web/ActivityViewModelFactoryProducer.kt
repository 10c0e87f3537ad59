/*
 * Lazily supplies the host activity's default ViewModel factory for a fragment.
 */
package com.fenlenex.hxxfapp.ui.article.web

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * 获取 Activity ViewModel Factory
 */
internal class ActivityViewModelFactoryProducer(
    private val fragment: Fragment
) :
    () -> ViewModelProvider.Factory {
    /**
     * Throws IllegalStateException when called before the fragment is attached to an activity.
     */
    override fun invoke(): ViewModelProvider.Factory =
        fragment.requireActivity().defaultViewModelProviderFactory
}
