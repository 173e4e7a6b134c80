/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), a cloud service the registry lacks: a pending
 * request; the callback is answered on the main thread. */
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
