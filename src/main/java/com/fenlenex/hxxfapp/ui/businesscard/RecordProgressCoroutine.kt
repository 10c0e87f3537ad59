/*
 * Coroutine body run on each recording timer tick. It computes the elapsed time from the
 * fragment's recordStartTime plus offset, stores it in mPlaybackPosition and shows it as mm:ss.
 * Once a minute is reached, it stops the recorder. The stop callback then moves to the main thread
 * to restore the preview UI, load the recorded file, show the final time and stop the timer.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.widget.TextView
import com.fenlenex.hxxfapp.R
import app.audio.recorder.MyAudioRecorder
import app.attributes.logDebug
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RecordProgressCoroutine(
    val fragment: RecordAudioFragment,
    val offset: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Example: a start 10 000 ms ago with an offset of 5 000 gives 15 000 ms, shown as 00:15.
        val durationMs = System.currentTimeMillis() - fragment.recordStartTime + offset
        fragment.mPlaybackPosition = durationMs
        if (fragment.isAdded) {
            (fragment.binding(R.id.tvRecordTime) as TextView).text = String.format(
                "%02d:%02d", durationMs / 60000, durationMs / 1000 % 60
            )
        }
        // 录音满一分钟时自动停止
        if (durationMs >= 60000L) {
            val status = arrayOf(MyAudioRecorder.RecorderStatus.STATUS_READY, MyAudioRecorder.RecorderStatus.STATUS_NO_READY)
            // The stop is issued only when the recorder reports neither status, so later ticks
            // past the limit do not stop it again.
            if (!status.contains(fragment.mAudioRecorder.getStatus())) {
                fragment.mAudioRecorder.stop {
                    logDebug("mAudioRecorder.stop")
                    // The stop callback's thread is not fixed here, so the UI work is posted to
                    // Dispatchers.Main.
                    GlobalScope.launch(Dispatchers.Main) {
                        fragment.showPreviewStartUiAsync()
                        fragment.loadPlaybackFile()
                        // Shows the time captured at this tick, so 60 250 ms reads 01:00.
                        if (fragment.isAdded) {
                            (fragment.binding(R.id.tvRecordTime) as TextView).text = String.format(
                                "%02d:%02d", durationMs / 60000, durationMs / 1000 % 60
                            )
                        }
                        fragment.stopRecordTimer()
                    }
                }
            }
        }
    }
}
