/*
 * Hands video recording to whichever camera app answers ACTION_VIDEO_CAPTURE and returns the
 * recorded Uri to the caller. start launches this activity under the caller's request code.
 * onCreate launches the camera under the internal RC_CAPTURE. onActivityResult turns the camera's
 * answer into this activity's own result and finishes.
 */
package com.fenlenex.libraries.videoedit.record

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

/**
 * 录制视频:交给系统相机录制,返回录好的视频 Uri(data)
 */
class VideoRecordActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null state means the activity was recreated after the camera had already been
        // launched, and launching again would open a second capture.
        if (savedInstanceState != null) return
        try {
            startActivityForResult(Intent(MediaStore.ACTION_VIDEO_CAPTURE), RC_CAPTURE)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(applicationContext, "找不到可录像的相机应用", Toast.LENGTH_SHORT).show()
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != RC_CAPTURE) return
        val uri = data?.data
        // An OK result without a Uri counts as cancelled, so a caller only ever sees RESULT_OK
        // with data set.
        if (resultCode == Activity.RESULT_OK && uri != null) {
            setResult(Activity.RESULT_OK, Intent().setData(uri))
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        private const val RC_CAPTURE = 1

        fun start(from: Activity, requestCode: Int) {
            from.startActivityForResult(Intent(from, VideoRecordActivity::class.java), requestCode)
        }
    }
}
