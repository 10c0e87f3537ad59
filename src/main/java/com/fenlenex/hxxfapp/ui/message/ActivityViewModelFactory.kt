/*
 * Lazily returns the host activity's default ViewModel factory, so a fragment can create
 * activity-scoped view models.
 */
package com.fenlenex.hxxfapp.ui.message

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactory(private val fragment: Fragment): () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }

}
