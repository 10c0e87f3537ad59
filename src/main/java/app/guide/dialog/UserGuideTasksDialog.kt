/*
 * Shows the beginner task list in a full-screen bottom dialog with a progress bar, a
 * finished/total count and a select-all check box. Callers first call setTasks, which fills
 * taskList, stores the check box default and counts finished tasks, and they also set onTaskClick.
 * onCreate then reads these values once in setupViews, which hands the list and the callback to
 * the adapter. When the dialog is dismissed, the check box state is sent back through
 * onSelectAllChanged.
 */
package app.guide.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.AppBarDialog
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.UserGuideTask

/**
 * 新手任务列表
 */
class UserGuideTasksDialog(context: Context): AppBarDialog(context) {

    /**
     * The adapter reads this same list object.
     */
    private val taskList = ArrayList<UserGuideTask>()
    private val adapter: UserGuideTaskAdapter by lazy {
        UserGuideTaskAdapter(taskList)
    }

    /**
     * 任务按钮点击回调
     */
    var onTaskClick: ((taskCode: String)-> Unit)? = null
    /**
     * 弹窗关闭时回传复选框状态
     */
    var onSelectAllChanged: ((Boolean)-> Unit)? = null
    /**
     * 任务完成数目
     */
    private var finishedCount: Int = 0
    /**
     * 复选框默认状态
     */
    private var selectAll: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_guide_tasks)
        setupViews()
        notifyShown()
    }

    private fun setupViews() {
        // config recycler view
        findViewById<RecyclerView>(R.id.taskRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@UserGuideTasksDialog.context)
            this@UserGuideTasksDialog.findViewById<RecyclerView>(R.id.taskRecyclerView)
                    ?.addItemDecoration(DividerItemDecoration(this@UserGuideTasksDialog.context,
                    DividerItemDecoration.VERTICAL))
            adapter = this@UserGuideTasksDialog.adapter
        }
        //  任务点击
        adapter.onTaskClick = onTaskClick
        // 更新任务完成
        if(finishedCount > 0 ) {
            // This is the percentage of finished tasks, truncated: 2 of 6 gives 2/6*100 = 33.3,
            // shown as 33. The step is skipped when nothing is finished, which also avoids
            // dividing by an empty list's size.
            findViewById<ProgressBar>(R.id.taskProgressBar).progress =
                    ((finishedCount.toDouble() / taskList.size) * 100).toInt()
        }
        // The text reads finished/total, for example 2/6. An empty list gives 0/0.
        findViewById<TextView>(R.id.taskProgressText).text = "$finishedCount/${taskList.size}"
        // dialog 关闭的回调
        setOnDismissListener {
            // Fires on every dismiss, including one from the cancel text, and reports the check
            // box state at that moment.
            onSelectAllChanged?.invoke(findViewById<AppCompatCheckBox>(R.id.selectAllCheckBox).isChecked)
        }
        // 整行点击选择功能
        findViewById<LinearLayout>(R.id.selectAllRow).setOnClickListener {
            findViewById<AppCompatCheckBox>(R.id.selectAllCheckBox).apply {
                // Tapping anywhere on the row toggles the check box.
                this.isChecked = !this.isChecked
            }
        }
        // 取消按钮
        findViewById<TextView>(R.id.cancelText).setOnClickListener { onCancelClick(it) }
        // 复选框默认状态
        findViewById<AppCompatCheckBox>(R.id.selectAllCheckBox).isChecked = selectAll
    }

    override fun show() {
        super.show()
        window!!.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0f)
            val params = attributes
            params.gravity = Gravity.BOTTOM
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            decorView.setPadding(0, 0, 0, 0)
            attributes = params
        }
    }

    /**
     * 关闭弹窗
     */
    private fun onCancelClick(v: View) {
        dismiss()
    }

    fun setTasks(datas: List<UserGuideTask>, selectAll: Boolean) {
        this.selectAll = selectAll
        taskList.clear()
        taskList.addAll(datas)
        // Counts tasks whose finish value is exactly 1. setupViews uses this count for the
        // progress bar and the count text.
        finishedCount = taskList.filter { it.finish == 1 }.size
    }
}
