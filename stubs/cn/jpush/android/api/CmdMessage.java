// Stand-in for the JPush (Jiguang) Android SDK, which no registry serves (push service: nothing is delivered here).
package cn.jpush.android.api;

/** The result of an SDK command. */
public class CmdMessage {
    public int cmd;
    public int errorCode;
    public String msg;
}
