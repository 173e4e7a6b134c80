package com.lk.zh.main.langkunzw.utils;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * 网络请求封装接口
 */

public interface MyOkHttpInterface {
    /**
     * 开始回调
     */
    void onStart(Request<String, ? extends Request> request);

    /**
     * 成功回调
     */
    void onSuccess(Response<String> response);

    /**
     * 失败回调
     */
    void onError(Response<String> response);
}
