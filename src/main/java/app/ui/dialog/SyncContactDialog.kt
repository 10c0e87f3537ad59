/*
 * Imports a caller-supplied contact list inside a full-window dialog. The caller passes the list
 * to updateContacts and then reports a check result through onSyncResult. Code "1" restores the
 * controls and code "2" cancels any running job and closes. Any other code starts the rotation
 * animations and launches startSync. startSync writes contacts on an IO coroutine and switches to
 * Main for each progress update. On completion it shows the retry and result buttons, plays a
 * success animation and calls onDismiss. The stop icon locks closing until onSyncResult or sync
 * completion unlocks it.
 */
package app.ui.dialog

import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.attributes.logInfo
import app.attributes.showToast
import app.audio.model.ContactSync
import com.fenlenex.hxxfapp.model.bean.ContactInfo
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.wedgit.CircleProgressView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SyncContactDialog(context: Context) : AppBarDialog(context) {
    // 添加一个动画属性，用于控制同步图标的旋转,即隐藏的按钮处
    private var syncAnimator: ObjectAnimator? = null

    // 添加一个动画属性，用于控制加载动画
    private var loadingAnimator: ObjectAnimator? = null

    // 为false时窗口不可取消
    private var cancelable = true

    // 使用外部传入的数据
    private var contacts: List<ContactInfo> = listOf()

    // 事件回调
    var onDismiss: (() -> Unit)? = null
    var onRetry: (() -> Unit)? = null
    var onClose: (() -> Unit)? = null
    var onStop: (() -> Unit)? = null

    // 同步任务，为了保证同步到一半时停止同步
    private var syncJob: Job? = null


    companion object

    /**
     * The app-bar button closes the dialog only while the local cancelable flag is true. The same
     * value is applied to the Dialog by updateCancelable.
     */
    private fun onCancelClick(view: View) {
        // 点击关闭按钮，关闭窗口
        if (cancelable){
            cancel()
        }
    }

    private fun onRetryClick(view: View) {
        // 点击重试按钮
        onRetry?.invoke()
    }


    private fun onCloseClick(view: View) {
        // 点击查看结果按钮
        onClose?.invoke()
    }

    /**
     * Closing and the stop icon are locked before onStop runs. onSyncResult with code "1" or "2"
     * unlocks them again, and completion of startSync re-allows closing.
     */
    private fun onStopClick(view: View) {
        // 暂停同步
        updateCancelable(false)
        // 禁止暂停按钮
        findViewById<AppCompatImageView>(R.id.iv_stop_sync_contact).isEnabled = false
        onStop?.invoke()
    }


    /**
     * The dot and the retry and result buttons start hidden. onSyncResult reveals the dot, and the
     * end of startSync reveals the two buttons.
     */
    private fun initButtons() {
        // 设置取消按钮的点击事件
        // 返回按钮
        findViewById<AppCompatImageButton>(R.id.ib_action).setOnClickListener(::onCancelClick)
        // 设置同步图标
        findViewById<AppCompatImageView>(R.id.iv_sync_contact_img_dot).visibility = View.INVISIBLE
        // 设置重试按钮的点击事件
        findViewById<Button>(R.id.btn_retry_sync_contact).visibility = View.INVISIBLE
        findViewById<Button>(R.id.btn_retry_sync_contact).setOnClickListener(::onRetryClick)
        // 设置查看结果按钮的点击事件
        findViewById<Button>(R.id.btn_show_sync_result).visibility = View.INVISIBLE
        findViewById<Button>(R.id.btn_show_sync_result).setOnClickListener(::onCloseClick)
        // 设置暂停按钮的点击事件
        findViewById<AppCompatImageView>(R.id.iv_stop_sync_contact).setOnClickListener(::onStopClick)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sync_contract)
        // 设置按钮
        initButtons()
        // 通知设置
        notifyShown()
    }

    /**
     * Keeps the local flag and the Dialog's own cancelable setting in step, since onCancelClick
     * reads the local one.
     */
    fun updateCancelable(cancelable_: Boolean){
        cancelable = cancelable_
        setCancelable(cancelable_)
    }

    /**
     * Call this before onSyncResult starts a sync, because startSync reads this list from its
     * background coroutine.
     */
    fun updateContacts(contacts: List<ContactInfo>) {
        this.contacts = contacts
    }


    override fun show() {
        super.show()
        // 设置窗口属性
        window!!.setBackgroundDrawable(ColorDrawable(0))
        window!!.setDimAmount(0f)
        val params = window!!.attributes
        params.gravity = Gravity.BOTTOM
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        window!!.decorView.setPadding(0, 0, 0, 0)
        // 更改窗口属性后，调用此方法更新视图
        window!!.attributes = params
    }

    /**
     * true shows the loading overlay and starts a new counter-clockwise rotation. It returns early
     * if the overlay is already visible, so a second animator is not created. false cancels and
     * clears the animator, then hides the overlay.
     */
    private fun toggleLoading(b: Boolean){
        // 控制加载视图的开关
        if (b) {
            val v = findViewById<ConstraintLayout>(R.id.include_sync_loading)
            if (v.visibility == View.VISIBLE) {
                return
            }
            v.visibility = View.VISIBLE
            loadingAnimator = AnimatorInflater.loadAnimator(
                context,
                R.animator.object_rotation_360_counterclockwise
            ) as ObjectAnimator?
            loadingAnimator?.setTarget(findViewById<AppCompatImageView>(R.id.iv_loading))
            loadingAnimator?.start()
        }else{
            loadingAnimator?.cancel()
            loadingAnimator = null
            findViewById<ConstraintLayout>(R.id.include_sync_loading).visibility = View.INVISIBLE
        }
    }

    private fun startSync(){
        // The job runs on GlobalScope and is stored so that onSyncResult with code "2" can cancel
        // it. Cancellation takes effect at the next suspension point, such as withContext.
        syncJob = GlobalScope.launch(Dispatchers.IO) {
            val total = contacts.size
            logInfo("startSync total = $total", "SyncContactDia")
            val resolver = context.contentResolver
            // The batch size is the list size divided by 20, rounded down: 200 contacts give
            // batches of 10. Below 100 contacts the result is under 5, so each contact is added
            // singly. An empty list adds nothing and goes straight to the completion block.
            val windowSize = contacts.size / 20
            // 数量较少时逐个添加，否则分批添加
            if (windowSize < 5){
                contacts.forEachIndexed { index, contact ->
                    ContactSync.instance.addContact(resolver,contact)
                    // Progress uses the zero-based index, so the last of 99 contacts shows 98 / 99
                    // * 100 = 98. The completion block then sets 100.
                    withContext(Dispatchers.Main) {
                        // 设置进度条
                        findViewById<CircleProgressView>(R.id.cpv_sync_contact_progress).progress = ((index.toDouble() / total) * 100).toInt()
                    }
                }
            }else{
                var currentCount = 0
                // chunked leaves a smaller last chunk: 215 contacts with a window of 10 give 21
                // chunks of 10 and one of 5. currentCount is increased before the batch is
                // written. After the first batch of 200 contacts, progress is 10 / 200 * 100 = 5.
                contacts.chunked(windowSize).forEach { subList ->
                    currentCount += subList.size
                    ContactSync.instance.batchAddContacts(resolver, subList)
                    withContext(Dispatchers.Main) {
                        // 设置进度条
                        findViewById<CircleProgressView>(R.id.cpv_sync_contact_progress).progress = ((currentCount.toDouble() / total) * 100).toInt()
                    }
                }
            }
            // Back on Main, this re-allows closing, stops the dot rotation and swaps the stop icon
            // for the success animation. It then calls onDismiss, and the dialog itself stays
            // open.
            withContext(Dispatchers.Main){
                updateCancelable(true)
                findViewById<CircleProgressView>(R.id.cpv_sync_contact_progress).progress = 100
                syncAnimator?.cancel()
                syncAnimator = null
                // 设置同步图标不可见（外面的同步图标不可见）
                findViewById<AppCompatImageView>(R.id.iv_sync_contact_img_dot).visibility = View.INVISIBLE
                // 打开重试按钮
                findViewById<Button>(R.id.btn_retry_sync_contact).visibility = View.VISIBLE
                // 打开查看结果按钮
                findViewById<Button>(R.id.btn_show_sync_result).visibility = View.VISIBLE
                // 同步设置描述内容
                findViewById<TextView>(R.id.tv_sync_store_contact).text = "已完成"
                val drawableDone = AnimatedVectorDrawableCompat.create(context, R.drawable.vector_sync_success)
                findViewById<AppCompatImageView>(R.id.iv_stop_sync_contact).setImageDrawable(drawableDone)
                (drawableDone as Animatable).start()
                onDismiss?.invoke()
            }
        }
    }


    /**
     * canSync is compared as a string. "1" and "2" end early with a toast of msg, or of a fallback
     * text when msg is null. Any other value, including an empty one, starts the sync.
     */
    fun onSyncResult(canSync: String, msg: String?) {
        // 结束loading
        toggleLoading(false)

        if (canSync == "1") {
            updateCancelable(true)
            // 可以暂停了
            findViewById<AppCompatImageView>(R.id.iv_stop_sync_contact).isEnabled = true
            showToast(msg ?: "验证失败", context)
            return
        } else if (canSync == "2") {
            // Only a job that is still active is cancelled. A finished job, or a null one, is left
            // alone.
            if (syncJob != null) {
                if (syncJob!!.isActive) {
                    // 如果任务正在执行，则取消任务
                    syncJob!!.cancel()
                }
            }

            updateCancelable(true)
            // 可以暂停了
            findViewById<AppCompatImageView>(R.id.iv_stop_sync_contact).isEnabled = true
            showToast(msg ?: "验证失败", context)
            dismiss()
            return
        }
        // 设置同步图标
        findViewById<TextView>(R.id.tv_sync_store_contact).text = "正在同步"

        // Plays the release animation on the stop icon and starts a clockwise rotation on the dot.
        // The rotation is kept in syncAnimator so the completion block can cancel it.
        val drawableRelease = AnimatedVectorDrawableCompat.create(context, R.drawable.vector_sync_release)
        findViewById<AppCompatImageView>(R.id.iv_stop_sync_contact).setImageDrawable(drawableRelease)

        (drawableRelease as Animatable).start()
        findViewById<AppCompatImageView>(R.id.iv_sync_contact_img_dot).visibility = View.VISIBLE
        syncAnimator = AnimatorInflater.loadAnimator(
            context,
            R.animator.object_rotation_360_clockwise
        ) as ObjectAnimator?
        syncAnimator?.setTarget(findViewById<AppCompatImageView>(R.id.iv_sync_contact_img_dot))
        syncAnimator?.start()
        startSync()
    }
}
