/*
 * Coroutine body that copies the fragment's media player position, in milliseconds, onto the
 * playback seek bar.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import androidx.appcompat.widget.AppCompatSeekBar
import com.fenlenex.hxxfapp.R
import app.attributes.logDebug
import kotlinx.coroutines.CoroutineScope

class PlaybackProgressCoroutine(val fragment: RecordAudioFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // A null player yields 0, which puts the bar back at its start.
            val durationMs = fragment.mediaPlayer?.currentPosition ?: 0
            logDebug("currentPosition durationMs = $durationMs")
            // The seek bar is looked up only while the fragment is added.
            if (fragment.isAdded) {
                (fragment.binding(R.id.seekBarPlayback) as AppCompatSeekBar).progress = durationMs
            }
        } catch (e: Exception) {
            // Any exception is printed and swallowed so that one failed tick does not reach the
            // caller.
            e.printStackTrace()
        }
    }
}
