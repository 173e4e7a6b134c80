/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), a cloud service the registry lacks: the message
 * service (unread counts of the in-memory sessions). */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimStandIn;

public class MsgService {
    /** Received messages not yet shown, over all sessions of the logged-in account. */
    public int getTotalUnreadCount() {
        return NimStandIn.unreadTotal();
    }
}
