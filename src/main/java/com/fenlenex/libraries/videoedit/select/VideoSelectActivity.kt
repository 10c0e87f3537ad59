/*
 * Lets the user pick a video from a grid of the app's cached videos and the device's local videos,
 * newest first, and narrow the grid to one folder through a popup. Choosing a video opens the
 * trimmer, and choosing the record tile asks for camera and microphone permission before opening
 * the recorder. The shared videoList and currentFolder fields feed both the first load and the
 * folder popup. Trimmer and recorder results come back through onActivityResult, which forwards a
 * successful result to the caller and finishes.
 */
package com.fenlenex.libraries.videoedit.select

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.GridView
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import app.video.media.VideoFileInfo
import app.video.media.VideoSelectAdapter
import app.video.media.VideoUtil
import com.fenlenex.libraries.videoedit.R
import com.fenlenex.libraries.videoedit.record.VideoRecordActivity
import com.fenlenex.libraries.videoedit.select.folder.FolderEntry
import com.fenlenex.libraries.videoedit.select.folder.FolderPopupWindow
import com.fenlenex.libraries.videoedit.trim.VideoTrimmerActivity

class VideoSelectActivity : AppCompatActivity() {
    /**
     * Created on first use in setupViews, which attaches it to the grid, so loadVideos can fill it
     * afterward.
     */
    private val adapter by lazy { VideoSelectAdapter() }
    /**
     * Filled only by loadVideos and read by showFolderPopup, so a folder's grouping always follows
     * this list's newest-first order.
     */
    private val videoList by lazy { ArrayList<VideoFileInfo>() } //视频列表，倒序排列
    /**
     * Blank until the first load, then either the all-videos label or a folder key from the
     * popup's map.
     */
    private var currentFolder = ""//当前选中相册
    /**
     * Replaced in loadVideos by the launch extra, which is null if the activity was started
     * without it.
     */
    private var appId: String? = "com.fenlenex.libraries.videoedit"

    /*
     * 监听返回键
     */
    override fun onBackPressed() {
        // Sets the cancelled result before super finishes the activity, so the caller always gets
        // a result code.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_select_activity)
        setupViews()
        // Runs after setupViews so the adapter is already attached to the grid when its data is
        // set.
        loadVideos()
    }

    /**
     * 加载所有视频
     */
    private fun loadVideos() {
        appId = intent.getStringExtra(EXTRA_APP_ID)
        videoList.clear()
        // Cached and local videos are appended in that order, and the sort below mixes them by
        // date.
        videoList.addAll(VideoUtil.getCacheVideos(this))
        videoList.addAll(VideoUtil.getLocalVideos(this))
        // Sorts descending because the arguments are swapped: a video with dateAdded 200 comes
        // before one with 100. Lists of zero or one item skip the sort.
        if (videoList.size > 1) {
            videoList.sortWith { o1, o2 -> compareValues(o2.dateAdded, o1.dateAdded) }
        }
        // On the first load currentFolder is blank, so the grid shows every video and
        // currentFolder becomes the all-videos label.
        if (currentFolder.isBlank()) {
            currentFolder = "所有视频"
            adapter.setData(videoList, true)
            adapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.folder_name).text = "所有视频"
        } else {
            // Groups by displayName, and LinkedHashMap keeps the groups in first-seen order.
            val folders = LinkedHashMap<String, MutableList<VideoFileInfo>>().apply {
                videoList.forEach {
                    getOrPut(it.displayName) {
                        ArrayList()
                    }.add(it)
                }
            }
            val folderName = if (currentFolder == "Unknown") "其他" else currentFolder
            findViewById<TextView>(R.id.folder_name).text = folderName
            // Throws if no video has a displayName equal to currentFolder.
            adapter.setData(folders[currentFolder]!!, false)
            adapter.notifyDataSetChanged()
        }
    }

    private fun setupViews() {
        // g.a.a.a.a(this): 混淆的第三方调用,无法辨认出处(notes/dependencies.md),无可替换的真实调用
        findViewById<ImageButton>(R.id.cancel)
            .setOnClickListener { onCancelClick(it) }
        findViewById<TextView>(R.id.folder_name)
            .setOnClickListener { onFolderClick(it) }
        adapter.setOnSelectListener { isRecord, uri, filePath ->
            Log.e("ZApplication", "onVideoSelectedListener isRecord: $isRecord")
            if (!isRecord) {
                // Uses the adapter's path when it has one and otherwise resolves the uri. A null
                // result shows a toast instead of opening the trimmer.
                val path = filePath ?: VideoUtil.resolveFilePath(this@VideoSelectActivity, uri)
                if (path == null) {
                    Toast.makeText(this, "无效视频", Toast.LENGTH_SHORT).show()
                    return@setOnSelectListener
                }
                // The trimmer's outcome returns to onActivityResult under RC_EDIT.
                VideoTrimmerActivity.startForResult(this, path, RC_EDIT)
            } else {
                // The record tile checks permissions first, and the recorder opens only from
                // onRequestPermissionsResult.
                requestRecordPermissions()
            }
        }
        findViewById<GridView>(R.id.video_grid_view).adapter = adapter
    }

    private fun onCancelClick(view: View) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun onFolderClick(view: View) {
        showFolderPopup()
    }

    /**
     * 显示相册列表
     */
    private fun showFolderPopup() {
        // Groups by parent path, and videos with a null parent go into the "其他" bucket. Because
        // videoList is sorted, each group's first entry is its newest video, which is used as the
        // cover.
        val folders = LinkedHashMap<String, MutableList<VideoFileInfo>>().apply {
            videoList.forEach {
                getOrPut(it.parentPath ?: "其他") {
                    ArrayList()
                }.add(it)
            }
        }
        val popup = FolderPopupWindow(this).apply {
            setOnDismissListener { }
        }
        // The all-videos entry comes first, with the newest video as its cover and a null cover
        // when the list is empty. It is marked selected when nothing or the all-videos label is
        // chosen.
        val folderItems = ArrayList<FolderEntry.Item>().apply {
            add(
                FolderEntry.Item(
                    "所有视频", if (videoList.isEmpty()) null else videoList[0].uri,
                    videoList.size, currentFolder.isBlank() || currentFolder == "所有视频"
                )
            )
            folders.forEach { entry ->
                add(
                    FolderEntry.Item(
                        entry.key, if (entry.value.isEmpty()) null else entry.value[0].uri,
                        entry.value.size, currentFolder == entry.key
                    )
                )
            }
        }
        popup.setFolders(folderItems, appId)
        popup.setOnFolderSelectListener { position, folderName ->
            if (folderName == currentFolder) {
                return@setOnFolderSelectListener
            }
            currentFolder = folderName
            if (folderName == "所有视频") {
                adapter.setData(videoList, true)
                adapter.notifyDataSetChanged()
                findViewById<TextView>(R.id.folder_name).text = "所有视频"
            } else {
                // Shows the part after the first '/': the key "DCIM/Camera" shows "Camera", and a
                // key without '/' gives an index of -1, so the whole key is kept.
                val name = folderName.substring(folderName.indexOf('/') + 1)
                findViewById<TextView>(R.id.folder_name).text =
                    if (name == appId) "应用内视频" else name
                // The key comes from this same map through the popup, so the lookup finds a list.
                adapter.setData(folders[folderName]!!, false)
                adapter.notifyDataSetChanged()
            }
        }
        // Anchored to the cancel button with gravity 0 and zero offsets.
        popup.showAtLocation(findViewById<ImageButton>(R.id.cancel), 0, 0, 0)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RC_EDIT -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        Log.d(TAG, "onActivityResult RESULT_OK")
                        val uri = data?.data
                        Log.d(TAG, "onActivityResult data = $uri")
                        //视频裁剪成功
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }
                    Activity.RESULT_CANCELED -> {
                        Log.d(TAG, "onActivityResult RESULT_CANCELED")
                        //用户取消了视频裁剪
                    }
                }
            }
            RC_RECORD -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        Log.d(TAG, "onActivityResult RESULT_OK")
                        val uri = data?.data
                        Log.d(TAG, "onActivityResult data = $uri")
                        //视频录制成功
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }
                    Activity.RESULT_CANCELED -> {
                        Log.d(TAG, "onActivityResult RESULT_CANCELED")
                        //用户取消了视频录制
                    }
                }
            }
            RC_PERMISSION_SYS_SETTING -> {
                // Coming back from the settings screen asks again. If permission is still denied,
                // the settings dialog appears again.
                requestRecordPermissions()
            }
        }
    }

    private fun requestRecordPermissions() {
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
            ),
            RC_PERMISSION_SYS_SETTING
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RC_PERMISSION_SYS_SETTING) {
            var allPermissionsGranted = true
            // A single denied entry clears the flag. Returning from the lambda only moves on to
            // the next entry.
            grantResults.forEach {
                if (it != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false
                    return@forEach
                }
            }
            if (allPermissionsGranted) {
                VideoRecordActivity.start(this, RC_RECORD)
            } else {
                // The dialog is cancelable, so dismissing it leaves the user on the picker without
                // recording.
                val builder = AlertDialog.Builder(this)
                    .setTitle("录像权限设置")
                    .setMessage("使用录像功能需要相机以及麦克风权限，请前往设置")
                    .setPositiveButton("立刻前往设置") { dialog, which -> openAppSettings(dialog, which) }
                    //  设置对话框是可取消的
                    .setCancelable(true)
                builder.create().show()
            }
        }
    }

    private fun openAppSettings(dialog: DialogInterface?, which: Int) {
        val intent = Intent().apply {
            // Opens this package's app details screen, and its return is handled as
            // RC_PERMISSION_SYS_SETTING in onActivityResult.
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", packageName, null)
        }
        startActivityForResult(intent, RC_PERMISSION_SYS_SETTING)
    }

    companion object {
        private const val RC_EDIT = 100
        private const val RC_RECORD = 101
        /**
         * Shared by the permission request and the settings launch. Each arrives through its own
         * callback, onRequestPermissionsResult or onActivityResult.
         */
        private const val RC_PERMISSION_SYS_SETTING = 200
        private const val TAG = "VideoSelectAct"
        private const val EXTRA_APP_ID = "extra_app_id"

        /**
         * The caller receives RESULT_OK with the trimmed or recorded video's Intent, or
         * RESULT_CANCELED, under its own requestCode.
         */
        fun launch(from: AppCompatActivity, appId: String, requestCode: Int) {
            from.startActivityForResult(
                Intent(from, VideoSelectActivity::class.java)
                    .putExtra(EXTRA_APP_ID, appId), requestCode
            )
        }
    }
}
