/*
 * Service with nothing to bind: onBind returns null, so clients can start it but cannot bind to
 * it.
 */
package com.lk.zh.main.langkunzw.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务，PushManager.initialize 时传入
 */
public class DemoPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
