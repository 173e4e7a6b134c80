/* Stand-in for the NetEase NIM AVChat SDK (com.netease.nimlib.sdk.avchat), a cloud service the registry lacks: the answer
 * of AVChatManager.joinRoom2. */
package com.netease.nimlib.sdk.avchat.model;

public class AVChatData {
}
