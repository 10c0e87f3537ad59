/*
 * Keeps the user-guide display state in App.preferences and fetches guide tasks from a remote
 * source. The daily popup depends on a timestamp and an ignore flag that markGuideShown writes
 * together and shouldShowToday reads. The edit and share guides use one-shot flags that flip on
 * first read. getUserGuideTasks runs the remote call on the IO dispatcher and reports through
 * callbacks.
 */
package app.guide

import androidx.core.content.edit
import app.article.remote.RemoteGuideTaskSource
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.model.bean.UserGuideTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.GregorianCalendar

object GuideHelper {

    /**
     * Returns true when the stored timestamp falls on a different calendar day in the default time
     * zone. With nothing stored, the default 0 maps to the epoch, so it returns true unless the
     * ignore flag is set.
     */
    fun shouldShowToday(): Boolean {
        val lastPopupTs = App.preferences.getLong("key_user_guide_show_ts", 0L)
        val ignoreToday = App.preferences.getBoolean("key_user_guide_show_ignore", false)
        if (ignoreToday) {
            return false
        }
        val todayCal = GregorianCalendar()
        val todayY = todayCal[Calendar.YEAR]
        val todayM = todayCal[Calendar.MONTH]
        val todayD = todayCal[Calendar.DAY_OF_MONTH]
        // The same calendar is reused, so today's fields must be read before this reset.
        todayCal.timeInMillis = lastPopupTs
        val historyY = todayCal[Calendar.YEAR]
        val historyM = todayCal[Calendar.MONTH]
        val historyD = todayCal[Calendar.DAY_OF_MONTH]
        return todayY != historyY || todayM != historyM || todayD != historyD
    }

    /**
     * Returns true only on the first call, setting the flag at the same time, so every later call
     * returns false.
     */
    fun consumeEditBcGuide(): Boolean {
        val shown = App.preferences.getBoolean("key_user_guide_edit_bc_shown", false)
        if (!shown) {
            App.preferences.edit {
                putBoolean("key_user_guide_edit_bc_shown", true)
            }
        }
        return !shown
    }

    /**
     * Same one-shot pattern as consumeEditBcGuide, with its own key.
     */
    fun consumeShareBcGuide(): Boolean {
        val shown = App.preferences.getBoolean("key_user_guide_share_bc_shown", false)
        if (!shown) {
            App.preferences.edit {
                putBoolean("key_user_guide_share_bc_shown", true)
            }
        }
        return !shown
    }

    /**
     * Once ignoreToday is stored as true, shouldShowToday returns false on every later day until
     * this runs again with false.
     */
    fun markGuideShown(ignoreToday: Boolean) {
        App.preferences.edit {
            putLong("key_user_guide_show_ts", System.currentTimeMillis())
            putBoolean("key_user_guide_show_ignore", ignoreToday)
        }
    }

    fun getUserGuideTasks(
        onSuccess: ((List<UserGuideTask>) -> Unit)?,
        onFail: ((Exception?) -> Unit)?
    ) {
        // Callbacks run on an IO thread, not the main thread, so callers that touch UI must switch
        // threads themselves.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val taskResult = RemoteGuideTaskSource.instance.getUserGuideTasks()
                when (taskResult) {
                    is Result.Success -> {
                        onSuccess?.invoke(taskResult.data)
                    }

                    else -> {
                        // Any result that is not Success is treated as Result.Error, and its
                        // exception is forwarded.
                        onFail?.invoke((taskResult as Result.Error).exception)
                    }
                }
            } catch (throwable: Exception) {
                // Exceptions from the remote call, and also from onSuccess itself, end up in
                // onFail.
                onFail?.invoke(throwable)
            }
        }
    }

    fun isGuideIgnored() =
        App.preferences.getBoolean("key_user_guide_show_ignore", false)
}
