/* Stand-in for the NetEase NIM AVChat kit (com.netease.nim.avchatkit), which the registry lacks: the state
 * of one-to-one calls; the stand-in makes none, so no such call is ever running. */
package com.netease.nim.avchatkit;

public class AVChatProfile {
    private static final AVChatProfile instance = new AVChatProfile();

    public static AVChatProfile getInstance() {
        return instance;
    }

    public boolean isAVChatting() {
        return false;
    }
}
