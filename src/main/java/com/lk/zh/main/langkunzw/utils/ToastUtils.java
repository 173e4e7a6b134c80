/*
 * Shows short toasts with the application context, so no activity is needed. Off the main thread,
 * the toast is posted to the main looper.
 */
package com.lk.zh.main.langkunzw.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lk.zh.main.langkunzw.MyApplication;

/**
 * 任何线程都可调用，提示在主线程显示
 */
public class ToastUtils {

    public static void show(final String text) {
        // Toast needs a looper thread, so only the main thread shows it directly; other threads
        // post it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(int resId) {
        show(MyApplication.getInstance().getString(resId));
    }
}
