package com.fenlenex.hxxfapp.ui.businesscard

import androidx.fragment.app.Fragment

import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(
    private val fragment: Fragment
):() -> ViewModelProvider.Factory{

    override operator fun invoke(): ViewModelProvider.Factory {
        val activity = fragment.requireActivity()
        return activity.defaultViewModelProviderFactory
    }
}
