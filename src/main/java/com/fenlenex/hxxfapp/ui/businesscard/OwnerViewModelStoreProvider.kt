/*
 * Calls the owner supplier on each invocation and returns that owner's ViewModelStore, so the
 * owner is resolved lazily.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class OwnerViewModelStoreProvider(private val context: () -> ViewModelStoreOwner) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = context().viewModelStore
}
