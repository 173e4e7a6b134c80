/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), a cloud service the registry lacks: the online
 * status reported to AuthServiceObserver.observeOnlineStatus. */
package com.netease.nimlib.sdk;

public enum StatusCode {
    KICKOUT;

    /** true when the SDK will not log in again by itself (the account was kicked out). */
    public boolean wontAutoLogin() {
        return this == KICKOUT;
    }
}
