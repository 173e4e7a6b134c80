/* Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit), which the registry lacks: the manager of the
 * drag-to-clear unread bubbles; the stand-in shows none, so there is nothing to tear down. */
package com.netease.nim.uikit.common.ui.drop;

public class DropManager {
    private static final DropManager instance = new DropManager();

    public static DropManager getInstance() {
        return instance;
    }

    public void destroy() {
    }
}
