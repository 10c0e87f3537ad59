/*
 * Returns the hosting activity's default ViewModel factory at each call; requireActivity throws if
 * the fragment is detached.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class GeneralActivityFactoryGetter(
        private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
