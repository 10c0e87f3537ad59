/*
 * Lazily supplies the host activity's ViewModelStore, so a fragment can share view models with its
 * activity.
 */
package com.fenlenex.hxxfapp.ui.article.web

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * 获取 Activity ViewModelStore
 */
internal class ActivityViewModelStoreProducer(
    private val fragment: Fragment
) :
    () -> ViewModelStore {
    /**
     * Fails while the fragment is detached from its activity.
     */
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
