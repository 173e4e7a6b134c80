/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), a cloud service the registry lacks: the answer
 * of an asynchronous request, given on the main thread. */
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
