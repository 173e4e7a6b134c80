/*
 * Application entry point that runs once per process before any activity. It publishes itself as a
 * static singleton, then initialises shared libraries in order: the preference cache context, the
 * utility library, OkGo with the server-setting interceptor, the IM UI kit, and finally the
 * conference-invite observer.
 */
package com.lk.zh.main.langkunzw;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.lk.zh.main.langkunzw.chatroom.conference.ConferenceAVChatProfile;
import com.lk.zh.main.langkunzw.preference.DemoCache;
import com.lk.zh.main.langkunzw.utils.ServerSetting;
import com.lzy.okgo.OkGo;
import com.netease.nim.uikit.api.NimUIKit;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null to any caller that runs before the Application
     * is created.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DemoCache.setContext(this);
        Utils.init(this);
        // OkGo 的请求同样经过服务器设置
        OkGo.getInstance().init(this).setOkHttpClient(new OkHttpClient.Builder().addInterceptor(ServerSetting.INTERCEPTOR).build());
        // 云信 IM
        NimUIKit.init(this);
        // 视频会议邀请
        ConferenceAVChatProfile.sharedInstance().registerObserver(true);
    }
}
