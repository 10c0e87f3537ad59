/*
 * Gives the host activity's ViewModelStore on each call, scoping view models to the activity;
 * requires an attached fragment.
 */
package com.fenlenex.hxxfapp.ui.article

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreLookup(private val fragment: Fragment) : () -> ViewModelStore {
    override operator fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
