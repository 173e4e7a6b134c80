/*
 * Integer type codes for custom message attachments. SnapChatAttachment passes SnapChat, 2, to
 * CustomAttachParser.packData to tag its JSON.
 */
package com.lk.zh.main.langkunzw.chatroom.conference;

public interface CustomAttachmentType {
    /**
     * 猜拳
     */
    int Guess = 1;


    /**
     * 阅后即焚
     */
    int SnapChat = 2;


    /**
     * 贴图
     */
    int Sticker = 3;


    /**
     * 白板
     */
    int RTS = 4;


    /**
     * 红包
     */
    int RedPacket = 5;


    /**
     * 开启红包
     */
    int OpenedRedPacket = 6;

    /**
     * 会议
     */
    int Conference = 7;

}
