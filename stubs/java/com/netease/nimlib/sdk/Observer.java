/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), a cloud service the registry lacks: an event
 * listener, called on the main thread. */
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
