/*
 * Looks up the owner again on each call and returns its ViewModelStore, so the owner is resolved
 * lazily.
 */
package com.fenlenex.hxxfapp.ui.chat

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
