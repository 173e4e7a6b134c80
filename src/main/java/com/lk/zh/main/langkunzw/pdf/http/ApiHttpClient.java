/*
 * Sends get and post requests through one shared async client. Before sending, it resolves the
 * path the caller passed.
 */
package com.lk.zh.main.langkunzw.pdf.http;

import com.lk.zh.main.langkunzw.utils.ServerSetting;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * loopj 客户端；相对路径接在 Tools.URL 后面
 */
public class ApiHttpClient {

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String partUrl, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(getAbsoluteApiUrl(partUrl), params, handler);
    }

    public static void post(String partUrl, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(getAbsoluteApiUrl(partUrl), params, handler);
    }

    private static String getAbsoluteApiUrl(String partUrl) {
        String url = partUrl.startsWith("http://") || partUrl.startsWith("https://") ? partUrl : Tools.URL + partUrl;
        return ServerSetting.url(url);
    }
}
