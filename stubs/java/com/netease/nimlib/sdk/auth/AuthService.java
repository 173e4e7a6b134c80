/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), a cloud service the registry lacks: the account
 * service (kicking the same account off another client). */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimStandIn;

public class AuthService {
    public InvocationFuture<Void> kickOtherClient(OnlineClient client) {
        NimStandIn.kickOtherClient(client);
        return NimStandIn.answer(null);
    }
}
