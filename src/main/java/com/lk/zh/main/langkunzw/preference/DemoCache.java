/*
 * Holds one static Context for code that has none of its own. setContext keeps the application
 * context, and getContext returns null until setContext has run.
 */
package com.lk.zh.main.langkunzw.preference;

import android.content.Context;

public class DemoCache {

    private static Context context;

    public static void clear() {
        // 只缓存了应用的 Context，退出登录后还要用它打开登录页，所以不清
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        DemoCache.context = context.getApplicationContext();
    }
}
