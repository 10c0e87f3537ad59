// Stand-in for the JPush (Jiguang) Android SDK, which no registry serves (push service: nothing is delivered here).
package cn.jpush.android.api;

/** A custom (pass-through) message. */
public class CustomMessage {
    public String appId;
    public String contentType;
    public String message;
    public String messageId;
    public String senderId;
    public String title;
    public String extra;
}
