/*
 * Returns the host activity's default ViewModel factory when invoked; requireActivity throws if
 * the fragment is not attached then.
 */
package com.fenlenex.hxxfapp.ui.article

import androidx.fragment.app.Fragment

import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProducerCopy(
    private val fragment: Fragment
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
