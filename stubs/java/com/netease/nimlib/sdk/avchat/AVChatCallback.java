/* Stand-in for the NetEase NIM AVChat SDK (com.netease.nimlib.sdk.avchat), a cloud service the registry lacks: the answer
 * of a room request, given on the main thread. */
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {
    void onSuccess(T t);

    void onFailed(int code);

    void onException(Throwable exception);
}
