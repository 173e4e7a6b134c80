/*
 * Static helpers that send OkGo string requests carrying an api-version header of 1 and the given
 * x-access-token, then forward the start, success and error callbacks to a MyOkHttpInterface. The
 * POST helper also owns a star-style loading dialog for the life of the request: the dialog is
 * built and shown in onStart and dismissed in the later callbacks. The GET helper shows no dialog
 * and no toast, so the caller handles all feedback.
 */
package com.lk.zh.main.langkunzw.utils;

import android.content.Context;
import android.graphics.Color;

import com.lk.zh.main.langkunzw.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.Map;

/**
 * 网络请求封装
 */

public class MyOkHttpHelper {
    /**
     * Tags the request with the context so it is grouped under that context, and sends params as a
     * multipart form even when no file is attached.
     */
    public static void httpPost(final Context context, String URL, String token, Map<String, String> params, final MyOkHttpInterface myOkHttpInterface){
        OkGo.<String>post(URL)
                .tag(context)
                .headers("api-version","1")
                .headers("x-access-token",token)
                .params(params)
                .isMultipart(true)
                .execute(new StringCallback() {
                    // Set only in onStart, so onSuccess, onError and onFinish depend on OkGo
                    // calling onStart before them for this request.
                    private ZLoadingDialog sDialog;
                    @Override
                    public void onSuccess(Response<String> response) {
                        sDialog.dismiss();
                        myOkHttpInterface.onSuccess(response);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        sDialog.dismiss();
                        // Shows a generic network-error toast before the caller's onError runs, so
                        // callers need not show their own.
                        ToastUtils.show(R.string.error_network);
                        myOkHttpInterface.onError(response);
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        myOkHttpInterface.onStart(request);
                        // Built here rather than earlier because the context may only show a
                        // dialog once the request actually starts.
                        sDialog = new ZLoadingDialog(context);
                        sDialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
                                .setLoadingColor(Color.WHITE)//颜色
                                .setHintText("Loading...")
                                .setHintTextSize(16) // 设置字体大小 dp
                                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                                .setDurationTime(0.5) // 设置动画时间百分比  0.5
                                .setDialogBackgroundColor(Color.parseColor("#000000")); // 设置背景色
                        sDialog.show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Also dismisses the dialog here, since onFinish follows both the success
                        // and the error path.
                        sDialog.dismiss();
                    }
                });
    }

    /**
     * Unlike httpPost, the token comes last and no params are sent; any query string must already
     * be part of URL.
     */
    public static void httpGet(Context context, String URL, final MyOkHttpInterface myOkHttpInterface,String token){
        OkGo.<String>get(URL)
                .tag(context)
                .headers("api-version","1")
                .headers("x-access-token",token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        myOkHttpInterface.onSuccess(response);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        myOkHttpInterface.onError(response);
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        myOkHttpInterface.onStart(request);
                    }
                });
    }
}
