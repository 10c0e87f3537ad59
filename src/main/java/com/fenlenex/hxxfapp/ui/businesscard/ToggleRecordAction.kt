/*
 * Handles one tap by reading the fragment's recorder status and moving recording or playback to
 * its next state, updating the fragment's UI and timer to match. The fragment owns all state; this
 * class only sequences calls.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import app.audio.recorder.MyAudioRecorder
import app.attributes.showToast
import com.fenlenex.hxxfapp.App

class ToggleRecordAction(private val fragment: RecordAudioFragment) : () -> Unit {
    override fun invoke() {
        // 1. 检查录音权限
        val value = fragment.isRecordPermissionGranted
        if (!value) {
            fragment.restartRecording()
            // Set only after restartRecording returns, so the next tap reaches the status switch
            // instead of restarting again.
            fragment.isRecordPermissionGranted = true
            return
        }

        // 2. 录音状态切换
        val recorderStatus = fragment.mAudioRecorder.getStatus()
        when (recorderStatus) {
            MyAudioRecorder.RecorderStatus.STATUS_READY -> {
                // 准备就绪 → 开始录音
                fragment.mAudioRecorder.start()
                fragment.showRecordingUi()
                // Passes true only from the ready state; the resume branch below calls it without
                // the argument.
                fragment.startRecordTimer(true)
            }
            MyAudioRecorder.RecorderStatus.STATUS_START -> {
                // 录音中 → 暂停录音
                fragment.mAudioRecorder.pause()
                fragment.showPausedUi()
                fragment.stopRecordTimer()
            }
            MyAudioRecorder.RecorderStatus.STATUS_PAUSE -> {
                // 录音暂停 → 继续录音
                fragment.mAudioRecorder.start()
                fragment.showRecordingUi()
                fragment.startRecordTimer()
            }
            MyAudioRecorder.RecorderStatus.STATUS_STOP -> {
                fragment.stopRecordTimer()
                showToast("处理中", App.context)
            }
            MyAudioRecorder.RecorderStatus.STATUS_NO_READY -> {
                fragment.stopRecordTimer()
                // 录音完成 → 切换到播放录音
                val isPlaying = fragment.mediaPlayer != null && fragment.mediaPlayer!!.isPlaying
                if (isPlaying) {
                    // Progress updates stop before pausing, and start only after playback begins
                    // below.
                    fragment.stopProgressUpdates()
                    fragment.showPlaybackPaused()
                    fragment.pausePlayback()
                } else {
                    fragment.showPlaybackPlaying()
                    fragment.startPlayback()
                    fragment.startProgressUpdates()
                }

            }
        }
    }
}
