package com.lk.zh.main.langkunzw.reminder;

/**
 * Reminder kinds. INVALID (-1) lies outside the real ids SESSION (0) and CONTACT (1).
 */
public class ReminderId {
    /**
     * 无效的数量提示
     */
    public static final int INVALID = -1;
    /**
     * 消息(会话列表
     */
    public static final int SESSION = 0;
    /**
     * 通讯录/个人
     */
    public static final int CONTACT = 1;

}
