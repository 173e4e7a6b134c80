/* Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit), which the registry lacks: the answer of
 * the host's forward-target picker (the accounts picked). */
package com.netease.nim.uikit.business.session.module.list;

import java.util.ArrayList;

public interface CallbackInterface {
    void call(ArrayList<String> accounts);
}
