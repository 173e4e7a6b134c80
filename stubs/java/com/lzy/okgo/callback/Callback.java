/* Stand-in for OkGo (com.lzy.okgo), which the registry lacks: the life cycle of one request.
 * onStart, then onSuccess or onError, then onFinish, all on the main thread; convertResponse runs on
 * the OkHttp thread and turns a 2xx answer into the body. */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    void downloadProgress(Progress progress);

    T convertResponse(okhttp3.Response response) throws Throwable;
}
