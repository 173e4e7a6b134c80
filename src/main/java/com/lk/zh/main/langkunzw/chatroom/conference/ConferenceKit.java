/*
 * A static shortcut that opens the conference room screen, passing isAdmin through. Unlike the
 * invite path, it does not set ConferenceAVChatProfile's busy flag.
 */
package com.lk.zh.main.langkunzw.chatroom.conference;

import android.app.Activity;

import com.lk.zh.main.langkunzw.chatroom.activity.ConferenceAVChatActivity;
import com.netease.nim.avchatkit.conference.module.ConferenceAVChatAccount;

import java.util.List;

public class ConferenceKit {
    /**
     * 启动多人音视频会议
     *
     * @param isAdmin 是否有呼叫权限
     */
    public static void enterConferenceRoom(Activity context, boolean isAdmin, String roomId, List<ConferenceAVChatAccount> accounts, String conferenceName) {
        ConferenceAVChatActivity.startActivity(context, isAdmin, roomId, accounts, conferenceName);
    }
}
