/*
 * Hosts a VideoTrimmerView for one video and returns the trimmed result to the caller. The video's
 * path arrives in the "video-file-path" extra. Callers launch it through the companion functions
 * with a request code; onCreate sets up VideoProcessor with the screen width, inflates the layout
 * and then calls loadVideo, which registers the view's failure, progress and success callbacks
 * before passing it the Uri. Progress callbacks create a shared ProgressDialog on demand, and both
 * the failure and success callbacks dismiss and clear it before setting the result and finishing.
 * Pressing back cancels any unfinished VideoProcessor task and reports RESULT_CANCELED.
 */
package com.fenlenex.libraries.videoedit.trim

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.fenlenex.libraries.videoedit.trim.widget.VideoTrimmerView
import com.fenlenex.libraries.videoedit.R
import com.fenlenex.libraries.videoedit.process.VideoProcessor

/**
 * 视频剪辑 ui
 */
class VideoTrimmerActivity: AppCompatActivity() {


    /**
     * Created by the first progress callback and reset to null by the failure and success
     * callbacks, so a later run builds a fresh dialog.
     */
    private var progressDialog: ProgressDialog? = null


    companion object{
        /**
         * Stores the path under the same key that loadVideo reads; the result returns to the
         * caller's onActivityResult with requestCode.
         */
        fun startForResult(from: AppCompatActivity, videoPath: String, requestCode: Int) {
            val bundle = Bundle()
            bundle.putString("video-file-path", videoPath)
            from.startActivityForResult(
                Intent(from, VideoTrimmerActivity::class.java).putExtras(bundle),
                requestCode
            )
        }

        /**
         * Works like startForResult, but the result is delivered to the fragment; requireContext
         * throws if the fragment is not attached.
         */
        fun startFromFragment(from: Fragment, videoPath: String, requestCode: Int) {
            val bundle = Bundle()
            bundle.putString("video-file-path", videoPath)
            from.startActivityForResult(
                Intent(
                    from.requireContext(),
                    VideoTrimmerActivity::class.java
                ).putExtras(bundle),
                requestCode
            )
        }
    }


    /**
     * With no extras at all, nothing is loaded and the activity stays open with an empty trimmer,
     * whereas a missing path shows a toast, cancels and finishes.
     */
    fun loadVideo() {
        val extras = intent.extras
        if(extras != null) {
            val videoPath = extras.getString("video-file-path")
            if (videoPath == null) {
                Toast.makeText(this, "无效视频", Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_CANCELED)
                finish()
                return
            }
            val trimmerView = findViewById<VideoTrimmerView>(R.id.videoTrimmerView)
            trimmerView.setOnFailedListener {
                Log.e("VideoTrimmerAct", "onFailedListener msg: $it")
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog?.dismiss()
                }
                progressDialog = null
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            trimmerView.setOnProgressListener {
                Log.d("VideoTrimmerAct", "onProgressListener msg: $it")
                showProgress(it)
            }
            // The lambda's videoPath shadows the outer one. The result carries it as a parsed Uri,
            // while coverImg and isVertical are passed unchanged.
            trimmerView.setOnSuccessListener { videoPath, coverImg, isVertical ->
                Log.w(
                    "VideoTrimmerAct",
                    "onSuccessListener videoPath: $videoPath, coverImg: $coverImg"
                )
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog?.dismiss()
                }
                progressDialog = null
                setResult(
                    Activity.RESULT_OK, Intent()
                        .putExtra("videoPath", Uri.parse(videoPath))
                        .putExtra("coverImg", coverImg)
                        .putExtra("isVertical", isVertical)
                )
                finish()
            }
            trimmerView.setOnStartTrim { }
            trimmerView.setVideoUri(Uri.parse(videoPath))
        }
    }

    /**
     * The first call only creates and shows the dialog, so that call's progress value is not
     * applied. Later calls truncate the value to an Int: 42.7f shows as 42.
     */
    private fun showProgress(progress: Float) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this).apply {
                setTitle("视频压缩")
                setMessage("视频处理中...")
                setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                setProgressNumberFormat("%1d")
                setCancelable(false)
                show()
            }
        } else {
            progressDialog?.also { dialog ->
                dialog.setProgress(progress.toInt())
            }
        }
    }

    /**
     * Cancels with interruption only a task that is neither cancelled nor done, then reports
     * cancellation whether or not a task existed.
     */
    override fun onBackPressed() {
        VideoProcessor.run {
            task()?.also { task ->
                if (task.isCancelled.not() && task.isDone.not()) {
                    task.cancel(true) // cancel the pending task
                }
            }
        }
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the layout is inflated and before loadVideo.
        VideoProcessor.setup(resources.displayMetrics.widthPixels, resources.displayMetrics)
        setContentView(R.layout.activity_video_trimmer)
        loadVideo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a still-visible dialog so its window is not left attached to the destroyed
        // activity.
        if (progressDialog != null && progressDialog!!.isShowing) progressDialog?.dismiss()
        findViewById<VideoTrimmerView>(R.id.videoTrimmerView).release()
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback and marks the view to restore its state when the activity resumes.
        findViewById<VideoTrimmerView>(R.id.videoTrimmerView).also {
            it.pauseVideo()
            it.setRestoreState(true)
        }
    }
}
