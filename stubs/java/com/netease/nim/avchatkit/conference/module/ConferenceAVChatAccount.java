/* Stand-in for the NetEase NIM AVChat kit (com.netease.nim.avchatkit), which the registry lacks: one member
 * of a video conference (account, and whether it is the meeting's admin), a fastjson bean. */
package com.netease.nim.avchatkit.conference.module;

import java.io.Serializable;

public class ConferenceAVChatAccount implements Serializable {
    private String account;
    private boolean admin;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
