/*
 * Passes the user id to Bugly so crash reports carry it.
 */
package tracker

import com.tencent.bugly.crashreport.CrashReport

/**
 * 统计用户: 崩溃报告带上当前用户
 */
object UserTracker {

    fun setUserId(userId: String?) {
        CrashReport.setUserId(userId)
    }
}
