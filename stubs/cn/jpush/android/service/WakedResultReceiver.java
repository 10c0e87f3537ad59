// Stand-in for the JPush (Jiguang) Android SDK, which no registry serves (push service: nothing is delivered here).
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Told when JPush wakes the app. */
public class WakedResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onWake(int reason) {
    }

    public void onWake(Context context, int reason) {
        onWake(reason);
    }
}
