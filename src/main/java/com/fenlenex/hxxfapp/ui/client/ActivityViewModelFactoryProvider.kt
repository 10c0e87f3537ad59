/*
 * Supplies the host Activity's default ViewModel factory to a fragment on demand, so ViewModels it
 * builds are scoped to that Activity.
 */
package com.fenlenex.hxxfapp.ui.client

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/** Default ViewModelProvider.Factory of the Activity */
class ActivityViewModelFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // requireActivity throws IllegalStateException if the fragment is not attached, so call
        // this only after attachment.
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
