/*
 * Binds a list of user guide tasks to rows of item_user_guide_tasks. Each row's icon, button text
 * and tag are chosen by the task code, and the finish flag decides whether the row shows the
 * action button or a completed mark. The list is kept by reference rather than copied, so whoever
 * passes it owns its contents. A click on a row's button reports that task's code through
 * onTaskClick. The callback is read at click time, so it can be assigned after binding.
 */
package app.guide.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.UserGuideTask

internal class UserGuideTaskAdapter(private val tasks: List<UserGuideTask>)
    : RecyclerView.Adapter<UserGuideTaskAdapter.TaskViewHolder>() {

    /**
     * 任务按钮点击回调
     */
    var onTaskClick: ((taskCode: String)-> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        return TaskViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_user_guide_tasks, parent, false))
    }

    override fun getItemCount(): Int {
        return tasks.size
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        val task = tasks[position]
        holder.titleView.text = task.title
        holder.descriptionView.text = task.text

        // Both tags are hidden first because row views are recycled, and only the matching code
        // branch below turns one back on. For example, lead_do_business_card shows the important
        // tag and sets the button text to 去完善.
        holder.importantTagView.visibility = View.GONE
        holder.optionalTagView.visibility = View.GONE
        when(task.code) {
            "lead_im_lyl" -> {
                holder.iconView.setImageResource(R.mipmap.ic_task_chat)
                holder.confirmButton.text = "聊一聊"
            }
            "lead_do_business_card" -> {
                holder.iconView.setImageResource(R.mipmap.ic_task_complete_bc)
                holder.confirmButton.text = "去完善"
                holder.importantTagView.visibility = View.VISIBLE
            }
            "lead_share_business_card" -> {
                holder.iconView.setImageResource(R.mipmap.ic_task_share_bc)
                holder.confirmButton.text = "去分享"
            }
            "lead_do_article_yc" -> {
                holder.iconView.setImageResource(R.mipmap.ic_task_complete_ori_article)
                holder.confirmButton.text = "去添加"
                holder.optionalTagView.visibility = View.VISIBLE
            }
            "lead_do_article_zz" -> {
                holder.iconView.setImageResource(R.mipmap.ic_task_complete_reprint_article)
                holder.confirmButton.text = "去添加"
                holder.optionalTagView.visibility = View.VISIBLE
            }
            "lead_share_article" -> {
                holder.iconView.setImageResource(R.mipmap.ic_task_share_article)
                holder.confirmButton.text = "去分享"
                holder.importantTagView.visibility = View.VISIBLE
            }
        }
        // Only a finish value of exactly 1 counts as done. A value of 0 or any other value keeps
        // the button visible and the completed mark hidden.
        if(task.finish == 1) {
            holder.confirmButton.visibility = View.GONE
            holder.completedIcon.visibility = View.VISIBLE
        } else {
            holder.confirmButton.visibility = View.VISIBLE
            holder.completedIcon.visibility = View.GONE
        }

        // The listener is replaced on every bind, so a recycled button reports the task now at
        // this position and not the one it showed before.
        holder.confirmButton.setOnClickListener { onTaskConfirmClick(task, it) }
    }

    internal class TaskViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val iconView = rootView.findViewById<ImageView>(R.id.iv_icon)
        val titleView = rootView.findViewById<TextView>(R.id.tv_title)
        val descriptionView = rootView.findViewById<TextView>(R.id.tv_description)
        val importantTagView = rootView.findViewById<TextView>(R.id.tv_tag_important)
        val optionalTagView = rootView.findViewById<TextView>(R.id.tv_tag_optional)
        val confirmButton = rootView.findViewById<Button>(R.id.btn_confirm)
        val completedIcon = rootView.findViewById<ImageView>(R.id.iv_completed)

        /**
         * Sets a neutral starting state before the first bind: no tags, the button shown and the
         * completed mark hidden.
         */
        init {
            importantTagView.visibility = View.GONE
            optionalTagView.visibility = View.GONE
            confirmButton.visibility = View.VISIBLE
            completedIcon.visibility = View.GONE
        }
    }

    /**
     * 任务按钮点击，回传任务编码
     */
    private fun onTaskConfirmClick(task: UserGuideTask, v: View) {
        onTaskClick?.invoke(task.code)
    }
}
