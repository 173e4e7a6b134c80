/* Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit), which the registry lacks: the kit's entry
 * points: init, login/logout of the IM account (kept in NimStandIn) and opening a chat screen. */
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.business.session.activity.MessageActivity;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

public final class NimUIKit {
    private NimUIKit() {
    }

    /** Keeps the application context (AVChatKit.getContext() gives it back). */
    public static void init(Context context) {
        NimStandIn.init(context.getApplicationContext());
    }

    /** Records the account; answers onSuccess(info) on the main thread. */
    public static void login(final LoginInfo info, final RequestCallback<LoginInfo> callback) {
        NimStandIn.login(info.getAccount());
        NimStandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(info);
            }
        });
    }

    public static void logout() {
        NimStandIn.logout();
    }

    /** Opens the chat with this account. */
    public static void startP2PSession(Context context, String account) {
        MessageActivity.start(context, account, false);
    }

    /** Opens the chat of this team. */
    public static void startTeamSession(Context context, String teamId) {
        MessageActivity.start(context, teamId, true);
    }
}
