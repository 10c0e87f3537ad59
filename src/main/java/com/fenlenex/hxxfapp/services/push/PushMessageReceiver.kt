/*
 * Receives JPush callbacks for this app, logging each payload with logVerbose under TAG and, in
 * most callbacks, then deferring to the superclass. Alias, check-tag, tag and mobile-number
 * operation results are also passed to the PushOperatorHelper singleton. Custom messages are
 * re-sent as an in-process local broadcast. Each arriving notification raises a badge counter kept
 * in App.preferences under push_badge_num. Opening a notification routes its extras and title by
 * app state: into preferences plus a fresh launch when no activity is alive, otherwise into
 * PushCache, with a bring-to-front launch only when no activity is visible.
 */
package com.fenlenex.hxxfapp.services.push

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.core.content.edit
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.attributes.logVerbose
import app.push.cache.PushCache
import app.push.cache.PushOperatorHelper
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.fenlenex.hxxfapp.App

/**
 * @describe 推送消息接收器 - app极光推送接收方法，配合AndroidManifest.xml 设置receiver
 */
class PushMessageReceiver : JPushMessageReceiver() {
    /**
     * Holds the tag passed to every logVerbose call in this receiver, so all of its log lines
     * share one tag.
     */
    companion object {
        const val TAG: String = "PushMsgRec"
    }

    /**
     * Called to build the notification for an incoming push; this override only logs the message
     * and returns the superclass result unchanged.
     */
    override fun getNotification(context: Context?, notificationMessage: NotificationMessage): Notification? {
        // Logs the whole NotificationMessage one field per line; the same field list is repeated
        // in the arrived, dismiss and opened callbacks.
        logVerbose(
            "getNotification _webPagePath: ${notificationMessage._webPagePath}\n" +
                    "appId: ${notificationMessage.appId}\n" +
                    "appkey: ${notificationMessage.appkey}\n" +
                    "developerArg0: ${notificationMessage.developerArg0}\n" +
                    "isRichPush: ${notificationMessage.isRichPush}\n" +
                    "msgId: ${notificationMessage.msgId}\n" +
                    "notificationBigPicPath: ${notificationMessage.notificationBigPicPath}\n" +
                    "notificationAlertType: ${notificationMessage.notificationAlertType}\n" +
                    "notificationBigText: ${notificationMessage.notificationBigText}\n" +
                    "notificationBuilderId: ${notificationMessage.notificationBuilderId}\n" +
                    "notificationCategory: ${notificationMessage.notificationCategory}\n" +
                    "notificationChannelId: ${notificationMessage.notificationChannelId}\n" +
                    "notificationContent: ${notificationMessage.notificationContent}\n" +
                    "notificationExtras: ${notificationMessage.notificationExtras}\n" +
                    "notificationInbox: ${notificationMessage.notificationInbox}\n" +
                    "notificationLargeIcon: ${notificationMessage.notificationLargeIcon}\n" +
                    "notificationPriority: ${notificationMessage.notificationPriority}\n" +
                    "notificationSmallIcon: ${notificationMessage.notificationSmallIcon}\n" +
                    "notificationStyle: ${notificationMessage.notificationStyle}\n" +
                    "notificationTitle: ${notificationMessage.notificationTitle}\n" +
                    "notificationType: ${notificationMessage.notificationType}\n" +
                    "platform: ${notificationMessage.platform}\n" +
                    "richType: ${notificationMessage.richType}\n" +
                    "showResourceList: ${notificationMessage.showResourceList}\n" +
                    "notificationId: ${notificationMessage.notificationId}\n",
            TAG
        )
        return super.getNotification(context, notificationMessage)
    }

    /**
     * Result of an alias operation: it is logged, then handed to PushOperatorHelper before the
     * superclass sees it, with a possibly null context passed through as is.
     */
    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage) {
        logVerbose(
            "onAliasOperatorResult alias: ${jPushMessage.alias}\n" +
                    "checkTag: ${jPushMessage.checkTag}\n" +
                    "errorCode: ${jPushMessage.errorCode}\n" +
                    "isTagCheckOperator: ${jPushMessage.isTagCheckOperator}\n" +
                    "mobileNumber: ${jPushMessage.mobileNumber}\n" +
                    "sequence: ${jPushMessage.sequence}\n" +
                    "tagCheckStateResult: ${jPushMessage.tagCheckStateResult}\n" +
                    "tags: ${jPushMessage.tags}\n", TAG
        )
        PushOperatorHelper.getInstance().handleAliasResult(context, jPushMessage)
        super.onAliasOperatorResult(context, jPushMessage)
    }

    /**
     * Check-tag results take the same path as alias results: log, then PushOperatorHelper, then
     * super.
     */
    override fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage) {
        logVerbose(
            "onCheckTagOperatorResult alias: ${jPushMessage.alias}\n" +
                    "checkTag: ${jPushMessage.checkTag}\n" +
                    "errorCode: ${jPushMessage.errorCode}\n" +
                    "isTagCheckOperator: ${jPushMessage.isTagCheckOperator}\n" +
                    "mobileNumber: ${jPushMessage.mobileNumber}\n" +
                    "sequence: ${jPushMessage.sequence}\n" +
                    "tagCheckStateResult: ${jPushMessage.tagCheckStateResult}\n" +
                    "tags: ${jPushMessage.tags}\n", TAG
        )
        PushOperatorHelper.getInstance().handleCheckTagResult(context, jPushMessage)
        super.onCheckTagOperatorResult(context, jPushMessage)
    }

    /**
     * Command results carry only cmd, errorCode and msg, so only those three are logged.
     */
    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage) {
        logVerbose("onCommandResult cmd: ${cmdMessage.cmd}\nerrorCode: ${cmdMessage.errorCode}\nmsg: ${cmdMessage.msg}\n", TAG)
        super.onCommandResult(context, cmdMessage)
    }

    /**
     * Reports the connection state to the push service; the flag is logged and nothing else in
     * this class reacts to it.
     */
    override fun onConnected(context: Context?, connected: Boolean) {
        logVerbose("onConnected $connected", TAG)
        super.onConnected(context, connected)

    }

    /**
     * Custom messages are not turned into notifications by this class; their content type and
     * extra string are rebroadcast inside the process for any registered listener.
     */
    override fun onMessage(context: Context?, customMessage: CustomMessage) {
        logVerbose(
            "onMessage appId: ${customMessage.appId}\n" +
                    "contentType: ${customMessage.contentType}\n" +
                    "message: ${customMessage.message}\n" +
                    "messageId: ${customMessage.messageId}\n" +
                    "senderId: ${customMessage.senderId}\n" +
                    "title: ${customMessage.title}\n" +
                    "extra: ${customMessage.extra}\n", TAG
        )
        // The superclass call comes before the null check, so it still receives messages that
        // arrive without a context.
        super.onMessage(context, customMessage)

        // LocalBroadcastManager needs a Context, so a null context ends the method here without a
        // broadcast.
        if (context == null) return

        // Listeners must register for this exact action string; the extras keys are
        // push_content_type and push_extras, holding the message's values, which may be null.
        val intent = Intent("com.fenlenex.hxxfapp.ACTION_NOTIFY_PUSH")
        intent.putExtra("push_content_type", customMessage.contentType)
        intent.putExtra("push_extras", customMessage.extra)
        // Delivery stays within this app's process, so nothing outside the app receives this
        // broadcast.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Mobile-number operation results follow the same order: log,
     * PushOperatorHelper.handleMobileNumberResult, then super.
     */
    override fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage) {
        logVerbose(
            "onMobileNumberOperatorResult alias: ${jPushMessage.alias}\n" +
                    "checkTag: ${jPushMessage.checkTag}\n" +
                    "errorCode: ${jPushMessage.errorCode}\n" +
                    "isTagCheckOperator: ${jPushMessage.isTagCheckOperator}\n" +
                    "mobileNumber: ${jPushMessage.mobileNumber}\n" +
                    "sequence: ${jPushMessage.sequence}\n" +
                    "tagCheckStateResult: ${jPushMessage.tagCheckStateResult}\n" +
                    "tags: ${jPushMessage.tags}\n", TAG
        )
        PushOperatorHelper.getInstance().handleMobileNumberResult(context, jPushMessage)
        super.onMobileNumberOperatorResult(context, jPushMessage)

    }

    /**
     * Receives the Intent for a notification action click; only its action, data string and
     * package are logged before calling super.
     */
    override fun onMultiActionClicked(context: Context?, intent: Intent) {
        logVerbose(
            "onMultiActionClicked alias: ${intent.action}\n" + "checkTag: ${intent.dataString}\n" + "errorCode: ${intent.`package`}\n", TAG
        )
        super.onMultiActionClicked(context, intent)
    }

    /**
     * On notification arrival: after logging and calling super, it raises the app-wide badge
     * counter by one.
     */
    override fun onNotifyMessageArrived(context: Context?, notificationMessage: NotificationMessage) {
        logVerbose(
            "onNotifyMessageArrived _webPagePath: ${notificationMessage._webPagePath}\n" +
                    "appId: ${notificationMessage.appId}\n" +
                    "appkey: ${notificationMessage.appkey}\n" +
                    "developerArg0: ${notificationMessage.developerArg0}\n" +
                    "isRichPush: ${notificationMessage.isRichPush}\n" +
                    "msgId: ${notificationMessage.msgId}\n" +
                    "notificationBigPicPath: ${notificationMessage.notificationBigPicPath}\n" +
                    "notificationAlertType: ${notificationMessage.notificationAlertType}\n" +
                    "notificationBigText: ${notificationMessage.notificationBigText}\n" +
                    "notificationBuilderId: ${notificationMessage.notificationBuilderId}\n" +
                    "notificationCategory: ${notificationMessage.notificationCategory}\n" +
                    "notificationChannelId: ${notificationMessage.notificationChannelId}\n" +
                    "notificationContent: ${notificationMessage.notificationContent}\n" +
                    "notificationExtras: ${notificationMessage.notificationExtras}\n" +
                    "notificationInbox: ${notificationMessage.notificationInbox}\n" +
                    "notificationLargeIcon: ${notificationMessage.notificationLargeIcon}\n" +
                    "notificationPriority: ${notificationMessage.notificationPriority}\n" +
                    "notificationSmallIcon: ${notificationMessage.notificationSmallIcon}\n" +
                    "notificationStyle: ${notificationMessage.notificationStyle}\n" +
                    "notificationTitle: ${notificationMessage.notificationTitle}\n" +
                    "notificationType: ${notificationMessage.notificationType}\n" +
                    "platform: ${notificationMessage.platform}\n" +
                    "richType: ${notificationMessage.richType}\n" +
                    "showResourceList: ${notificationMessage.showResourceList}\n" +
                    "notificationId: ${notificationMessage.notificationId}\n", TAG
        )
        super.onNotifyMessageArrived(context, notificationMessage)

        // Both the badge call and the preferences write need a context; without one the stored
        // count stays unchanged.
        if (context != null) {
            // Reads the stored count and adds one: with no stored value the default 0 gives 1, and
            // a stored 3 gives 4. Dismissing a notification does not lower it in this class.
            var count = App.preferences.getInt("push_badge_num", 0) + 1
            // The launcher badge is set first, then the same number is saved so the next arrival
            // continues from it.
            cn.jpush.android.api.JPushInterface.setBadgeNumber(context, count)

            // core-ktx edit {} applies asynchronously by default, but SharedPreferences updates
            // its in-memory value at once, so two quick arrivals still read 0 then 1 and store 1
            // then 2.
            App.preferences.edit {
                putInt(
                    "push_badge_num", count
                )
            }
        }
    }

    /**
     * Dismissal is only logged; the badge counter raised in onNotifyMessageArrived is left as it
     * is.
     */
    override fun onNotifyMessageDismiss(context: Context?, notificationMessage: NotificationMessage) {
        logVerbose(
            "onNotifyMessageDismiss _webPagePath: ${notificationMessage._webPagePath}\n" +
                    "appId: ${notificationMessage.appId}\n" +
                    "appkey: ${notificationMessage.appkey}\n" +
                    "developerArg0: ${notificationMessage.developerArg0}\n" +
                    "isRichPush: ${notificationMessage.isRichPush}\n" +
                    "msgId: ${notificationMessage.msgId}\n" +
                    "notificationBigPicPath: ${notificationMessage.notificationBigPicPath}\n" +
                    "notificationAlertType: ${notificationMessage.notificationAlertType}\n" +
                    "notificationBigText: ${notificationMessage.notificationBigText}\n" +
                    "notificationBuilderId: ${notificationMessage.notificationBuilderId}\n" +
                    "notificationCategory: ${notificationMessage.notificationCategory}\n" +
                    "notificationChannelId: ${notificationMessage.notificationChannelId}\n" +
                    "notificationContent: ${notificationMessage.notificationContent}\n" +
                    "notificationExtras: ${notificationMessage.notificationExtras}\n" +
                    "notificationInbox: ${notificationMessage.notificationInbox}\n" +
                    "notificationLargeIcon: ${notificationMessage.notificationLargeIcon}\n" +
                    "notificationPriority: ${notificationMessage.notificationPriority}\n" +
                    "notificationSmallIcon: ${notificationMessage.notificationSmallIcon}\n" +
                    "notificationStyle: ${notificationMessage.notificationStyle}\n" +
                    "notificationTitle: ${notificationMessage.notificationTitle}\n" +
                    "notificationType: ${notificationMessage.notificationType}\n" +
                    "platform: ${notificationMessage.platform}\n" +
                    "richType: ${notificationMessage.richType}\n" +
                    "showResourceList: ${notificationMessage.showResourceList}\n" +
                    "notificationId: ${notificationMessage.notificationId}\n", TAG
        )
        super.onNotifyMessageDismiss(context, notificationMessage)
    }

    /**
     * Handles a tap on a notification; unlike the other callbacks it never calls super, and it
     * picks one of three paths from App.hasLiveActivities and App.hasVisibleActivities.
     */
    override fun onNotifyMessageOpened(context: Context?, notificationMessage: NotificationMessage) {
        logVerbose(
            "onNotifyMessageOpened _webPagePath: ${notificationMessage._webPagePath}\n" +
                    "appId: ${notificationMessage.appId}\n" +
                    "appkey: ${notificationMessage.appkey}\n" +
                    "developerArg0: ${notificationMessage.developerArg0}\n" +
                    "isRichPush: ${notificationMessage.isRichPush}\n" +
                    "msgId: ${notificationMessage.msgId}\n" +
                    "notificationBigPicPath: ${notificationMessage.notificationBigPicPath}\n" +
                    "notificationAlertType: ${notificationMessage.notificationAlertType}\n" +
                    "notificationBigText: ${notificationMessage.notificationBigText}\n" +
                    "notificationBuilderId: ${notificationMessage.notificationBuilderId}\n" +
                    "notificationCategory: ${notificationMessage.notificationCategory}\n" +
                    "notificationChannelId: ${notificationMessage.notificationChannelId}\n" +
                    "notificationContent: ${notificationMessage.notificationContent}\n" +
                    "notificationExtras: ${notificationMessage.notificationExtras}\n" +
                    "notificationInbox: ${notificationMessage.notificationInbox}\n" +
                    "notificationLargeIcon: ${notificationMessage.notificationLargeIcon}\n" +
                    "notificationPriority: ${notificationMessage.notificationPriority}\n" +
                    "notificationSmallIcon: ${notificationMessage.notificationSmallIcon}\n" +
                    "notificationStyle: ${notificationMessage.notificationStyle}\n" +
                    "notificationTitle: ${notificationMessage.notificationTitle}\n" +
                    "notificationType: ${notificationMessage.notificationType}\n" +
                    "platform: ${notificationMessage.platform}\n" +
                    "richType: ${notificationMessage.richType}\n" +
                    "showResourceList: ${notificationMessage.showResourceList}\n" +
                    "notificationId: ${notificationMessage.notificationId}\n", TAG
        )

        // Without a context nothing is launched or stored, so the tap is only logged.
        if (context != null) {
            // Case 1: no activity is alive; the push is saved to preferences and attached to a
            // fresh launch intent.
            if (!App.hasLiveActivities) {
                logVerbose("isAlive false, App.liveCount = ${App.liveCount}, isAlive = ${App.hasLiveActivities}", TAG)

                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity; the method then returns before anything is saved.
                val launchInfo = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return

                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
                // non-activity context; with RESET_TASK_IF_NEEDED the start matches how the
                // launcher opens the app.
                launchInfo.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED

                // push_receive=true, the extras and the title are written before startActivity, so
                // they already exist when the launched activity is created; nothing in this class
                // clears them.
                App.preferences.edit {
                    putBoolean("push_receive", true)
                    putString("push_extras", notificationMessage.notificationExtras)
                    putString("push_title", notificationMessage.notificationTitle)
                }

                // The extras are also put on the intent under push_extras, the same key used in
                // preferences; the title goes only to preferences.
                launchInfo.putExtra("push_extras", notificationMessage.notificationExtras)

                context.startActivity(launchInfo)
            } else if (!App.hasVisibleActivities) {
                // Case 2: activities are alive but none is visible; the push goes to PushCache
                // instead of preferences, and the launch only brings the app forward. A null
                // launch intent returns before PushCache is filled.
                val launchInfo = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return

                launchInfo.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED

                // Extras and title reach PushCache before startActivity, the same order as case 1,
                // so the cache is filled before the app comes forward.
                PushCache.instance.pushExtras(notificationMessage.notificationExtras, notificationMessage.notificationTitle)

                context.startActivity(launchInfo)
            } else {
                // Case 3: an activity is visible, so no launch is made and the push only goes to
                // PushCache.
                logVerbose("isAlive true, App.liveCount = ${App.liveCount}, isAlive = ${App.hasLiveActivities}", TAG)

                PushCache.instance.pushExtras(notificationMessage.notificationExtras, notificationMessage.notificationTitle)
            }
        }
    }

    /**
     * The registration id is only logged; it is not stored or sent anywhere from here.
     */
    override fun onRegister(context: Context?, registrationId: String?) {
        logVerbose("onRegister $registrationId", TAG)
        super.onRegister(context, registrationId)
    }

    /**
     * Tag operation results follow the alias path: log, PushOperatorHelper.handleTagResult, then
     * super.
     */
    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage) {
        logVerbose(
            "onTagOperatorResult alias: ${jPushMessage.alias}\n" +
                    "checkTag: ${jPushMessage.checkTag}\n" +
                    "errorCode: ${jPushMessage.errorCode}\n" +
                    "isTagCheckOperator: ${jPushMessage.isTagCheckOperator}\n" +
                    "mobileNumber: ${jPushMessage.mobileNumber}\n" +
                    "sequence: ${jPushMessage.sequence}\n" +
                    "tagCheckStateResult: ${jPushMessage.tagCheckStateResult}\n" +
                    "tags: ${jPushMessage.tags}\n", TAG
        )
        PushOperatorHelper.getInstance().handleTagResult(context, jPushMessage)
        super.onTagOperatorResult(context, jPushMessage)
    }
}
