/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), a cloud service the registry lacks: another
 * client logged in with the same account. */
package com.netease.nimlib.sdk.auth;

import java.io.Serializable;

public class OnlineClient implements Serializable {
    private final int clientType;

    public OnlineClient(int clientType) {
        this.clientType = clientType;
    }

    /** 1 android, 2 ios, 4 pc, 16 web, 64 mac. */
    public int getClientType() {
        return clientType;
    }
}
