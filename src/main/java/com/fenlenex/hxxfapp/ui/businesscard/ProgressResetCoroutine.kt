/*
 * Coroutine body that stops the fragment's progress updates first and then returns it to its
 * preview start UI.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import kotlinx.coroutines.CoroutineScope

class ProgressResetCoroutine(val fragment: RecordAudioFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.stopProgressUpdates()
        fragment.showPreviewStartUiAsync()
    }
}
