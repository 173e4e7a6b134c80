/* Stand-in for OkGo (com.lzy.okgo), which the registry lacks: hands on the answer body as a String. */
package com.lzy.okgo.callback;

public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body().string();
    }
}
