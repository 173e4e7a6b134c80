/* Stand-in for the NetEase NIM AVChat kit (com.netease.nim.avchatkit), which the registry lacks: the shared
 * Handler of the main thread. */
package com.netease.nim.avchatkit.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Handlers {
    private Handlers() {
    }

    public static Handler sharedHandler(Context context) {
        return new Handler(Looper.getMainLooper());
    }
}
