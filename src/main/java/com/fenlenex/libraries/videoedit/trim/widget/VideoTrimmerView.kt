/*
 * Plays a video in a loop between two seek-bar positions and, on the finish button, cuts that span
 * into a cache file with a cover frame. Both bars use milliseconds as progress: setDuration sets
 * their max and resets the range, and the listeners keep at least MIN_RANGE_MS between start and
 * end. loopInRange polls every 200 ms and seeks back to start once playback passes end. trim hands
 * the span to VideoProcessor and posts each callback through this view; setVideoUri must come
 * first, or trim reports an invalid video.
 */
package com.fenlenex.libraries.videoedit.trim.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import com.fenlenex.libraries.videoedit.R
import com.fenlenex.libraries.videoedit.process.VideoProcessor
import java.io.File
import java.util.Locale

/**
 * 视频裁剪视图:播放视频,两个滑块选择起止时间,"完成"后裁剪出该段并取封面
 */
class VideoTrimmerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val videoView: VideoView
    private val startBar: SeekBar
    private val endBar: SeekBar
    private val rangeText: TextView

    private var videoUri: Uri = Uri.EMPTY
    /**
     * All in milliseconds; endMs equals durationMs until the end bar is moved.
     */
    private var durationMs = 0L
    private var startMs = 0L
    private var endMs = 0L
    private var restoreState = false

    private var onFailed: ((String) -> Unit)? = null
    private var onProgress: ((Float) -> Unit)? = null
    private var onSuccess: ((String, Uri, Boolean) -> Unit)? = null
    private var onStartTrim: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_video_trimmer, this, true)
        videoView = findViewById(R.id.trimmer_video)
        startBar = findViewById(R.id.trimmer_start)
        endBar = findViewById(R.id.trimmer_end)
        rangeText = findViewById(R.id.trimmer_range)
        startBar.setOnSeekBarChangeListener(object : SimpleSeekBarListener() {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                // Start stays at least MIN_RANGE_MS before end and never below 0: with end at
                // 5000, a drag to 4500 is pulled back to 4000 and the bar moves there.
                startMs = minOf(progress.toLong(), maxOf(endMs - MIN_RANGE_MS, 0L))
                // Setting progress from code fires this listener again with fromUser false, which
                // the early return ignores.
                if (startMs != progress.toLong()) seekBar.progress = startMs.toInt()
                videoView.seekTo(startMs.toInt())
                updateRangeText()
            }
        })
        endBar.setOnSeekBarChangeListener(object : SimpleSeekBarListener() {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                // End stays at least MIN_RANGE_MS past start but not past the duration: with start
                // at 3000, a drag to 3500 gives 4000.
                endMs = maxOf(progress.toLong(), minOf(startMs + MIN_RANGE_MS, durationMs))
                if (endMs != progress.toLong()) seekBar.progress = endMs.toInt()
                updateRangeText()
            }
        })
        findViewById<View>(R.id.trimmer_finish).setOnClickListener { trim() }
        videoView.setOnPreparedListener { player ->
            player.isLooping = true
            // The prepared duration is used only when setVideoUri left none, because setDuration
            // resets the chosen range.
            if (durationMs <= 0 && player.duration > 0) setDuration(player.duration.toLong())
        }
    }

    /** 播放到终点时回到起点 */
    private val loopInRange = object : Runnable {
        // Re-posts itself every 200 ms until release removes it, so the jump back can come up to
        // 200 ms after the end mark.
        override fun run() {
            if (videoView.isPlaying && endMs > startMs && videoView.currentPosition >= endMs) {
                videoView.seekTo(startMs.toInt())
            }
            postDelayed(this, 200)
        }
    }

    fun setOnFailedListener(listener: (String) -> Unit) {
        onFailed = listener
    }

    fun setOnProgressListener(listener: (Float) -> Unit) {
        onProgress = listener
    }

    fun setOnSuccessListener(listener: (videoPath: String, coverImg: Uri, isVertical: Boolean) -> Unit) {
        onSuccess = listener
    }

    fun setOnStartTrim(listener: () -> Unit) {
        onStartTrim = listener
    }

    fun setVideoUri(uri: Uri) {
        videoUri = uri
        // Duration is read from the Uri's path before playback; the prepared listener fills it in
        // only if this left durationMs at 0 or below.
        setDuration(VideoProcessor.durationMs(uri.path ?: ""))
        videoView.setVideoURI(uri)
        videoView.start()
        // Removing first keeps repeated calls from running two polling loops.
        removeCallbacks(loopInRange)
        post(loopInRange)
    }

    fun pauseVideo() {
        videoView.pause()
    }

    /** 为 true 时,页面回到前台后从起点继续播放 */
    fun setRestoreState(restore: Boolean) {
        restoreState = restore
    }

    fun release() {
        removeCallbacks(loopInRange)
        videoView.stopPlayback()
    }

    /**
     * Resumes from the range start once per setRestoreState(true), when the window becomes visible
     * again.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE && restoreState) {
            restoreState = false
            videoView.seekTo(startMs.toInt())
            videoView.start()
        }
    }

    private fun setDuration(duration: Long) {
        // Resets the range to the whole video and both bars to match, dropping any earlier
        // selection.
        durationMs = duration
        startMs = 0
        endMs = duration
        startBar.max = duration.toInt()
        endBar.max = duration.toInt()
        startBar.progress = 0
        endBar.progress = duration.toInt()
        updateRangeText()
    }

    private fun updateRangeText() {
        rangeText.text = "${format(startMs)} - ${format(endMs)}"
    }

    private fun format(ms: Long): String {
        // Whole seconds as mm:ss; minutes do not wrap at 60, so 3725000 ms shows 62:05.
        val seconds = ms / 1000
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)
    }

    private fun trim() {
        val path = videoUri.path
        if (path.isNullOrBlank() || endMs <= startMs) {
            onFailed?.invoke("无效视频")
            return
        }
        onStartTrim?.invoke()
        videoView.pause()
        // The output and its cover share one timestamp, so the two files pair up.
        val stamp = System.currentTimeMillis()
        val output = File(context.cacheDir, "trim_$stamp.mp4")
        val cover = File(context.cacheDir, "trim_cover_$stamp.jpg")
        // Listener calls are wrapped in post so they run on the UI thread whatever thread
        // VideoProcessor calls back on.
        VideoProcessor.trim(path, output.absolutePath, startMs, endMs, { progress ->
            post { onProgress?.invoke(progress) }
        }) { error ->
            if (error != null) {
                post { onFailed?.invoke(error.message ?: "视频处理失败") }
            } else {
                // The cover is the frame at time 0 of the trimmed file; if saving it fails,
                // success still fires with Uri.EMPTY.
                val coverUri = if (VideoProcessor.saveCover(output.absolutePath, 0, cover)) Uri.fromFile(cover) else Uri.EMPTY
                // Orientation is read from the source file, not the output.
                val vertical = VideoProcessor.isVertical(path)
                post { onSuccess?.invoke(output.absolutePath, coverUri, vertical) }
            }
        }
    }

    /**
     * Gives empty tracking callbacks so the two listeners only implement onProgressChanged.
     */
    private abstract class SimpleSeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    companion object {
        private const val MIN_RANGE_MS = 1000L
    }
}
