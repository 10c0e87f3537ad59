/*
 * Recorder stop callback: it logs the stop, then on the main thread runs the fragment's stop
 * handling first and refreshes the recorded-state UI after it.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import app.attributes.logDebug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class StopRecordingAction(val fragment: RecordAudioFragment) : () -> Unit {
    override fun invoke() {
        logDebug("mAudioRecorder.stop")
        GlobalScope.launch(Dispatchers.Main) {
            fragment.onRecordingStopped()
            fragment.updateRecordedUi()
        }
    }
}
