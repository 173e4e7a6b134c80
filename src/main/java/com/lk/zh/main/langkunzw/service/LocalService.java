/*
 * Does no work; START_STICKY asks the system to recreate it after it is killed, and null from
 * onBind refuses binding.
 */
package com.lk.zh.main.langkunzw.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台保活服务（MainActivity 启动）：被系统杀掉后重启
 */
public class LocalService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
