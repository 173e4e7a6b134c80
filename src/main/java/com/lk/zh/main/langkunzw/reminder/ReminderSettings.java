package com.lk.zh.main.langkunzw.reminder;

/**
 * Caps the unread count shown. 150 shows as 99 and 5 stays 5. Negative counts pass through
 * unchanged.
 */
public class ReminderSettings {
    /**
     * 当未读消息数小于该值时，显示该未读消息数，否则显示99。
     */
    public static final int MAX_UNREAD_SHOW_NUMBER = 99;
    /**
     * 最大未读通知提示数
     */
    public static int unreadMessageShowRule(int source) {
        // 最多显示99
        return Math.min(MAX_UNREAD_SHOW_NUMBER, source);
    }

}
