/* Stand-in for the NetEase NIM AVChat kit (com.netease.nim.avchatkit), which the registry lacks: the kit's
 * application context, as kept by NimUIKit.init. */
package com.netease.nim.avchatkit;

import android.content.Context;

import com.netease.nimlib.sdk.NimStandIn;

public class AVChatKit {
    public static Context getContext() {
        return NimStandIn.context();
    }
}
