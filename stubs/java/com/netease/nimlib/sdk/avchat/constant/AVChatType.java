/* Stand-in for the NetEase NIM AVChat SDK (com.netease.nimlib.sdk.avchat), a cloud service the registry lacks: the kind
 * of call. */
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    VIDEO
}
