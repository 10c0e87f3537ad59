/*
 * Hands back the host activity's default ViewModel factory on each call; fails via requireActivity
 * when the fragment is detached.
 */
package com.fenlenex.hxxfapp.ui.article

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelFactoryLookup(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override operator fun invoke(): ViewModelProvider.Factory =
        fragment.requireActivity().defaultViewModelProviderFactory
}
