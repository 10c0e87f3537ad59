/*
 * Lazily supplies the host activity's ViewModelStore, so ViewModels are shared with the activity.
 */
package com.fenlenex.hxxfapp.ui.article.web

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * 获取 ViewModelStore
 */
class ActivityViewModelStoreProvider(private val fragment: Fragment) : Function0<ViewModelStore> {
    override operator fun invoke(): ViewModelStore {
        // Throws if the fragment is not attached.
        return fragment.requireActivity().viewModelStore
    }
}
