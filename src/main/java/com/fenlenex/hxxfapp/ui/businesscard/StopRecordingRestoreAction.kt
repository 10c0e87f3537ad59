/*
 * Recorder stop callback: it logs the stop, then on the main thread restores the preview start UI
 * and loads the recorded file for playback.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import app.attributes.logDebug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class StopRecordingRestoreAction(val fragment: RecordAudioFragment) : () -> Unit {
    override fun invoke() {
        logDebug("mAudioRecorder.stop")
        GlobalScope.launch(Dispatchers.Main) {
            fragment.showPreviewStartUiAsync()
            fragment.loadPlaybackFile()
        }
    }
}
