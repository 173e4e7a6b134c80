/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), a cloud service the registry lacks: an account
 * and its token, as given to NimUIKit.login; only the account is kept. */
package com.netease.nimlib.sdk.auth;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    private final String account;

    public LoginInfo(String account, String token) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
