/*
 * Wraps the app's HTTP calls. Each method fills a RequestParams and posts it to a relative
 * endpoint through ApiHttpClient, and the reply goes to the caller's TextHttpResponseHandler.
 * apiServer picks the test or release base address from ServerConfig.
 */
package com.lk.zh.main.langkunzw.pdf.config;

import android.text.TextUtils;

import com.lk.zh.main.langkunzw.pdf.http.ApiHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 所有应用的接口类
 */
public class AppServers {

    private static final String API_SERVER = "https://app.netease.im/api/";

    private static final String API_SERVER_TEST = "http://223.252.220.238:8080/api/"; //测试服地址


    /**
     * With ServerEnvs.SERVER set to REL, testServer returns false, so this returns API_SERVER.
     */
    public static String apiServer() {
        return ServerConfig.testServer() ? API_SERVER_TEST : API_SERVER;
    }

    /**
     * Appends the chatroom/ segment to whichever base apiServer chose.
     */
    public static String chatRoomAPIServer() {
        return apiServer() + "chatroom/";
    }

//    status-----类型状态（qb：全部，dk：待看，dqp：待签批，yqp：已签批，yfs：已发送）

    public static void fetchDocumentList(String searchStr, String status, int pageNum
            , TextHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("status", status);
        //第几页
        params.put("pageNum", pageNum);
        ApiHttpClient.post("leadership/app/documents/signList.do", params, handler);
    }

    //type------类型（qpdh：签批单号文，qpdw：签批单无文，fwdh：发文单号文，fwdw：发文单无文）
//    id-----登记ID
    public static void fetchDocumentDetail(String id, String type, boolean compar, TextHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("djid", id);
        params.put("type", type);
        // compar is boxed so that the Object overload of put is used.
        params.put("compar", Boolean.valueOf(compar));
        ApiHttpClient.post("leadership/app/documents/signDetail.do", params, handler);
    }

    //type-----类型（qpdh：签批单号文，qpdw：签批单无文，fwdh：发文单号文，fwdw：发文单无文）
//    id-----登记ID
    public static void uploadSignFile(String id, String signType, String type, File file, boolean compar, TextHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("djid", id);
        params.put("type", type);
        params.put("compar", Boolean.valueOf(compar));
        try {
            // Only form_sign and file_sign attach a file, as file1 and file2. Any other signType
            // still posts the request without an attachment; a missing file fails the upload.
            if (TextUtils.equals(signType, "form_sign")) {
                params.put("file1", file);
            } else if (TextUtils.equals(signType, "file_sign")) {
                params.put("file2", file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Reports the failure through the same handler with status 0 and no headers or body.
            // It then returns, so no request is sent.
            handler.sendFailureMessage(0, null, null, e);
            return;
        }
        // Also reached when signType matched neither case, in which case no file is attached.
        ApiHttpClient.post("leadership/app/documents/signAndUpFile.do", params, handler);
    }

    /**
     * Sends only the meeting id; the result arrives through handler.
     */
    public static void startVideoMeeting(String id, TextHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("meetingId", id);
        ApiHttpClient.post("leadership/app/meet/startVideoMeeting.do", params, handler);
    }


}
