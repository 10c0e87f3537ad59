// Stand-in for the JPush (Jiguang) Android SDK, which no registry serves (push service: nothing is delivered here).
package cn.jpush.android.api;

import java.util.ArrayList;

/** A notification as JPush hands it to the app's receiver. */
public class NotificationMessage {
    public String _webPagePath;
    public String appId;
    public String appkey;
    public String developerArg0;
    public boolean isRichPush;
    public String msgId;
    public String notificationBigPicPath;
    public int notificationAlertType;
    public String notificationBigText;
    public int notificationBuilderId;
    public String notificationCategory;
    public String notificationChannelId;
    public String notificationContent;
    public String notificationExtras;
    public String notificationInbox;
    public String notificationLargeIcon;
    public int notificationPriority;
    public String notificationSmallIcon;
    public int notificationStyle;
    public String notificationTitle;
    public int notificationType;
    public int platform;
    public int richType;
    public ArrayList<String> showResourceList;
    public int notificationId;
}
