/* Stand-in for the NetEase NIM AVChat SDK (com.netease.nimlib.sdk.avchat), a cloud service the registry lacks: the room
 * made by AVChatManager.createRoom. */
package com.netease.nimlib.sdk.avchat.model;

public class AVChatChannelInfo {
}
