/*
 * Plays the video whose Uri arrives as the intent's data, local or remote, in a VideoView with a
 * MediaController. The companion functions build that intent from a Fragment; start does the same
 * as playOnline, which parses the string into a Uri. A missing or empty Uri ends the activity at
 * once with a toast.
 */
package com.fenlenex.libraries.videoplayer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.fenlenex.hxxfapp.R

/**
 * 简单视频播放:本地文件或网络地址(intent data),带播放控制条
 */
class SimplePlayerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_player)
        val uri = intent.data
        if (uri == null || uri == Uri.EMPTY) {
            Toast.makeText(applicationContext, "无效视频", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val videoView = findViewById<VideoView>(R.id.player_video)
        videoView.setMediaController(MediaController(this).apply { setAnchorView(videoView) })
        // Playback starts when the source is prepared rather than right after setVideoURI.
        videoView.setOnPreparedListener { videoView.start() }
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        videoView.setOnErrorListener { _, _, _ ->
            Toast.makeText(applicationContext, "视频播放失败", Toast.LENGTH_SHORT).show()
            true
        }
        videoView.setVideoURI(uri)
    }

    override fun onDestroy() {
        // Stops and releases the player before the activity goes away.
        findViewById<VideoView>(R.id.player_video)?.stopPlayback()
        super.onDestroy()
    }

    companion object {
        /** 播放网络地址 */
        fun start(fragment: Fragment, url: String) {
            playOnline(fragment, url)
        }

        /** 播放本地视频 */
        fun playLocal(fragment: Fragment, uri: Uri) {
            // requireContext throws if the fragment is not attached to a context.
            fragment.startActivity(Intent(fragment.requireContext(), SimplePlayerActivity::class.java).setData(uri))
        }

        /** 播放网络视频 */
        fun playOnline(fragment: Fragment, url: String) {
            fragment.startActivity(
                Intent(fragment.requireContext(), SimplePlayerActivity::class.java).setData(Uri.parse(url))
            )
        }
    }
}
