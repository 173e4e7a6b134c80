/* Stand-in for the NetEase NIM AVChat SDK (com.netease.nimlib.sdk.avchat), a cloud service the registry lacks: the answer
 * of AVChatManager.joinRoom2 (the room and the account that joined). */
package com.netease.nimlib.sdk.avchat.model;

public class AVChatData {
    private final String roomName;
    private final String account;

    public AVChatData(String roomName, String account) {
        this.roomName = roomName;
        this.account = account;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getAccount() {
        return account;
    }
}
