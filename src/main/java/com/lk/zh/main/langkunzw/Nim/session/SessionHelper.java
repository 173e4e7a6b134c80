/*
 * Thin static wrapper that opens a one-to-one chat screen by delegating straight to the IM UI kit.
 */
package com.lk.zh.main.langkunzw.Nim.session;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;

public class SessionHelper {

    /**
     * 打开与 account（联系人 ID）的单聊
     */
    public static void startP2PSession(Context context, String account) {
        NimUIKit.startP2PSession(context, account);
    }
}
