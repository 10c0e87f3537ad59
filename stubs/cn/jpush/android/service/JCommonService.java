// Stand-in for the JPush (Jiguang) Android SDK, which no registry serves (push service: nothing is delivered here).
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service JPush requires the app to declare. */
public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
