package com.lk.zh.main.langkunzw.utils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one setting: the system property langkunzw.server (e.g. http://127.0.0.1:8811) sends every
 * request of the app to that server, path and query unchanged. Unset, the code's own addresses stand.
 */
public final class ServerSetting {
    public static final String PROPERTY = "langkunzw.server";

    private ServerSetting() {
    }

    /** The given address, moved to the configured server when there is one. */
    public static String url(String url) {
        HttpUrl to = rewrite(HttpUrl.parse(url));
        return to == null ? url : to.toString();
    }

    private static HttpUrl rewrite(HttpUrl url) {
        String server = System.getProperty(PROPERTY);
        HttpUrl base = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (url == null || base == null) {
            return url;
        }
        return url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    /** Moves each OkHttp request to the configured server. */
    public static final Interceptor INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            return chain.proceed(request.newBuilder().url(rewrite(request.url())).build());
        }
    };
}
