/*
 * Returns the hosting activity's default ViewModel factory on each call, and throws if the
 * fragment is not attached.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(private val context: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val activity = context.requireActivity()
        return activity.defaultViewModelProviderFactory
    }
}
