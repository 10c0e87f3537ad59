package com.fenlenex.hxxfapp.ui.businesscard

import android.Manifest
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.attributes.logDebug
import app.attributes.showErrorToast
import app.audio.recorder.MyAudioRecorder
import app.businesscard.nav.RecordAudioFragmentArgs
import app.businesscard.share.BusinessCardViewModel
import app.permission.request.PermissionHint
import app.permission.request.PermissionRequestQueue
import app.permission.request.PermissionTrigger
import app.push.click.ConnectionSensitiveFragment
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.upload.OssUploader
import app.util.AppStorage
import com.fenlenex.hxxfapp.R
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.destroyImmersionBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * 语音介绍: 录音最长 60 秒,可暂停、继续,录完后试听(进度条)、重录,保存时上传录音并写入名片
 */
class RecordAudioFragment : ConnectionSensitiveFragment() {

    internal val businessCardViewModel: RecordAudioFragmentArgs by navArgs()
    internal val cardInfoViewModel: BusinessCardViewModel by activityViewModels()

    internal val mAudioRecorder = MyAudioRecorder()
    internal var isRecordPermissionGranted = false
    internal var mediaPlayer: MediaPlayer? = null
    internal var recordStartTime = 0L
    internal var mPlaybackPosition = 0L
    internal var loadingDialog: LoadingDialog? = null
    internal lateinit var recordPath: File

    private val permissionRequester = PermissionRequestQueue()
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    private var recordTimer: ScheduledFuture<*>? = null
    private var progressTask: ScheduledFuture<*>? = null

    internal fun binding(id: Int): View = requireView().findViewById(id)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_record_audio, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recordPath = File(AppStorage.getUploadDir(requireContext()), "voice_intro.wav")

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
        setHasOptionsMenu(true)

        view.findViewById<AppCompatImageButton>(R.id.btnRecord).setOnClickListener { ToggleRecordAction(this).invoke() }
        view.findViewById<TextView>(R.id.tvFinishRecord).setOnClickListener {
            val status = mAudioRecorder.getStatus()
            if (status == MyAudioRecorder.RecorderStatus.STATUS_START || status == MyAudioRecorder.RecorderStatus.STATUS_PAUSE) {
                mAudioRecorder.stop(StopRecordingAction(this))
            }
        }
        view.findViewById<TextView>(R.id.tvRerecord).setOnClickListener { restartRecording() }

        cardInfoViewModel.currInfoLive.observe(viewLifecycleOwner) {
            if (it.data() != null) {
                loadingDialog?.dismiss()
                findNavController().navigateUp()
            }
        }
        cardInfoViewModel.errorInfoLive.observe(viewLifecycleOwner) {
            val error = it.data() ?: return@observe
            loadingDialog?.dismiss()
            when (error.first) {
                "401" -> showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", FinishWithErrorCode401Action(this))
                "511" -> showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版", FinishWithErrorCode511Action(this))
                else -> showErrorToast(error.second, requireContext())
            }
        }

        requestRecordPermission()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.menu_save, menu)
        menu.findItem(R.id.action_save).actionView?.setOnClickListener { saveRecord() }
    }

    override fun onPause() {
        super.onPause()
        val status = mAudioRecorder.getStatus()
        if (status == MyAudioRecorder.RecorderStatus.STATUS_START || status == MyAudioRecorder.RecorderStatus.STATUS_PAUSE) {
            stopRecordTimer()
            mAudioRecorder.stop(StopRecordingRestoreAction(this))
        } else if (mediaPlayer?.isPlaying == true) {
            stopProgressUpdates()
            showPlaybackPaused()
            pausePlayback()
        }
    }

    override fun onDestroyView() {
        stopRecordTimer()
        stopProgressUpdates()
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        scheduler.shutdownNow()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionRequester.handlePermissionsResult(requestCode, permissions, grantResults)
    }

    private fun requestRecordPermission() {
        val request = PermissionTrigger(
            this, arrayOf(Manifest.permission.RECORD_AUDIO), permissionRequester.nextRequestCode()
        )
        request.configureListeners {
            onDenied(PermissionDeniedHandler)
            onFinished {
                restartRecording()
                isRecordPermissionGranted = true
            }
        }
        permissionRequester.addHandle(request, PermissionHint("使用麦克风", "录制语音介绍需要系统允许录音权限，请尽快设置", true, false))
    }

    /**
     * 清除已录的内容,回到待录音
     */
    internal fun restartRecording() {
        stopRecordTimer()
        stopProgressUpdates()
        mediaPlayer?.release()
        mediaPlayer = null
        if (mAudioRecorder.getStatus() == MyAudioRecorder.RecorderStatus.STATUS_START) {
            mAudioRecorder.pause()
        }
        recordPath.delete()
        AppStorage.listFiles(AppStorage.getSubDir(recordPath.parentFile)).forEach { it.delete() }
        mAudioRecorder.init(recordPath)
        mPlaybackPosition = 0L
        (binding(R.id.tvRecordTime) as TextView).text = "00:00"
        (binding(R.id.tvRecordHint) as TextView).text = "点击开始录音，最长60秒"
        (binding(R.id.btnRecord) as AppCompatImageButton).setImageResource(R.drawable.ic_record_start)
        binding(R.id.seekBarPlayback).visibility = View.INVISIBLE
        binding(R.id.tvFinishRecord).visibility = View.INVISIBLE
        binding(R.id.tvRerecord).visibility = View.INVISIBLE
    }

    internal fun showRecordingUi() {
        (binding(R.id.tvRecordHint) as TextView).text = "录音中，点击暂停"
        (binding(R.id.btnRecord) as AppCompatImageButton).setImageResource(R.drawable.ic_record_pause)
        binding(R.id.tvFinishRecord).visibility = View.VISIBLE
        binding(R.id.tvRerecord).visibility = View.VISIBLE
    }

    internal fun showPausedUi() {
        (binding(R.id.tvRecordHint) as TextView).text = "已暂停，点击继续录音"
        (binding(R.id.btnRecord) as AppCompatImageButton).setImageResource(R.drawable.ic_record_start)
    }

    /**
     * 录音计时: [reset] 时从 0 开始,否则接着已录的时长
     */
    internal fun startRecordTimer(reset: Boolean = false) {
        stopRecordTimer()
        if (reset) mPlaybackPosition = 0L
        val offset = mPlaybackPosition
        recordStartTime = System.currentTimeMillis()
        recordTimer = scheduler.scheduleAtFixedRate({
            GlobalScope.launch(Dispatchers.Main, block = RecordProgressCoroutine(this, offset))
        }, 0, 200, TimeUnit.MILLISECONDS)
    }

    internal fun stopRecordTimer() {
        recordTimer?.cancel(false)
        recordTimer = null
    }

    internal fun showPlaybackPlaying() {
        (binding(R.id.tvRecordHint) as TextView).text = "播放中，点击暂停"
        (binding(R.id.btnRecord) as AppCompatImageButton).setImageResource(R.drawable.ic_record_pause)
    }

    internal fun showPlaybackPaused() {
        (binding(R.id.tvRecordHint) as TextView).text = "点击试听"
        (binding(R.id.btnRecord) as AppCompatImageButton).setImageResource(R.drawable.ic_voice_play)
    }

    internal fun startPlayback() {
        if (mediaPlayer == null) loadPlaybackFile()
        mediaPlayer?.start()
    }

    internal fun pausePlayback() {
        mediaPlayer?.pause()
    }

    internal fun startProgressUpdates() {
        stopProgressUpdates()
        progressTask = scheduler.scheduleAtFixedRate({
            GlobalScope.launch(Dispatchers.Main, block = PlaybackProgressCoroutine(this))
        }, 0, 100, TimeUnit.MILLISECONDS)
    }

    internal fun stopProgressUpdates() {
        progressTask?.cancel(false)
        progressTask = null
    }

    /**
     * 录音结束后的试听界面
     */
    internal fun showPreviewStartUiAsync() {
        if (!isAdded) return
        showPlaybackPaused()
        binding(R.id.seekBarPlayback).visibility = View.VISIBLE
        (binding(R.id.seekBarPlayback) as AppCompatSeekBar).progress = 0
        binding(R.id.tvFinishRecord).visibility = View.INVISIBLE
        binding(R.id.tvRerecord).visibility = View.VISIBLE
    }

    /**
     * 以录好的文件准备播放器
     */
    internal fun loadPlaybackFile() {
        if (!isAdded || !recordPath.exists()) return
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer().apply {
            try {
                setDataSource(recordPath.absolutePath)
                setOnCompletionListener {
                    GlobalScope.launch(Dispatchers.Main, block = ProgressResetCoroutine(this@RecordAudioFragment))
                }
                prepare()
                (binding(R.id.seekBarPlayback) as AppCompatSeekBar).max = duration
            } catch (e: Exception) {
                logDebug("loadPlaybackFile failed: $e", "RecordAudioFrag")
            }
        }
    }

    internal fun onRecordingStopped() {
        stopRecordTimer()
        loadPlaybackFile()
    }

    internal fun updateRecordedUi() {
        showPreviewStartUiAsync()
        if (isAdded) {
            (binding(R.id.tvRecordTime) as TextView).text = String.format(
                "%02d:%02d", mPlaybackPosition / 60000, mPlaybackPosition / 1000 % 60
            )
        }
    }

    /**
     * 上传录音,成功后保存到名片
     */
    private fun saveRecord() {
        if (!isConnected()) {
            showErrorToast("网络连接异常，请先确保已联网", requireContext())
            return
        }
        if (mAudioRecorder.getStatus() != MyAudioRecorder.RecorderStatus.STATUS_NO_READY || !recordPath.exists()) {
            showErrorToast("请先完成录音", requireContext())
            return
        }
        showLoadingDialog()
        val duration = AtomicReference<Int?>(mediaPlayer?.duration?.div(1000))
        OssUploader.uploadDirect(arrayOf(recordPath), "Audio", onFinished = VoiceUploadResultHandler(this, duration))
    }

    private fun showLoadingDialog() {
        if (loadingDialog?.isShowing == true) return
        loadingDialog = LoadingDialog(requireContext())
        loadingDialog?.setCancelable(false)
        loadingDialog?.setAppBarListeners({
            val dialog = loadingDialog!!
            activity?.let {
                ImmersionBar.with(it, dialog).apply {
                    statusBarColor(R.color.colorPrimaryDark)
                    navigationBarColor(R.color.colorSnack)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                }.init()
            }
        }, {
            destroyImmersionBar(loadingDialog!!)
            loadingDialog = null
        })
        loadingDialog?.show()
    }

    private fun showConfirmDialog(title: String, message: String, action: () -> Unit) {
        val dialog = ErrorDialog(requireContext())
        dialog.title = title
        dialog.message = message
        dialog.setCancelable(false)
        dialog.setConfirmCallback(DismissDialogAction(dialog, action))
        dialog.setAppBarListeners({
            activity?.let {
                ImmersionBar.with(it, dialog).apply {
                    barColor(R.color.colorPrimaryDark)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                }.init()
            }
        }, {
            destroyImmersionBar(dialog)
        })
        dialog.show()
    }
}
