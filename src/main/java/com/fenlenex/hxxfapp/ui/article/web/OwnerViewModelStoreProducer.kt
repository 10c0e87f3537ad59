/*
 * Calls the owner producer on each invoke and returns that owner's ViewModelStore, so the owner is
 * looked up only when the store is needed.
 */
package com.fenlenex.hxxfapp.ui.article.web

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * 获取 Owner ViewModelStore
 */
internal class OwnerViewModelStoreProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
