/*
 * A suspend block that turns off the upload loading state on MainActivity; its CoroutineScope goes
 * unused.
 */
package com.fenlenex.hxxfapp.ui.main

import kotlinx.coroutines.CoroutineScope

class HideUploadLoadingCoroutine( private val    mainActivity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        mainActivity.setUploadLoading(false)
    }
}
