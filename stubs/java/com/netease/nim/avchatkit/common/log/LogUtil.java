/* Stand-in for the NetEase NIM AVChat kit (com.netease.nim.avchatkit), which the registry lacks: the kit's
 * log, written to android.util.Log. */
package com.netease.nim.avchatkit.common.log;

import android.util.Log;

public final class LogUtil {
    private static final String UI = "ui";

    private LogUtil() {
    }

    public static void ui(String msg) {
        Log.i(UI, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
