/*
 * Holds one shared OkHttpClient and builds GET, form, JSON and multipart requests on it, each
 * carrying api-version 1 and the caller's x-access-token and queued asynchronously with the
 * caller's Callback. Most requests are tagged with a string so that cancelByTag can later find
 * them among the dispatcher's queued and running calls. Upload methods that take a Handler wrap
 * each file in a body that posts progress messages to that Handler while it is written. The
 * download method derives a second client from the shared one and adds a network interceptor so
 * the response body reports progress to a listener.
 */
package com.lk.zh.main.langkunzw.utils;

import android.os.Handler;
import android.os.Message;

import com.lk.zh.main.langkunzw.utils.data.ProgressResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class OkHttpUtils {
    public static final int MSG_WHAT = 1000;
    public static final int MSG_FINISHED = 1002;
    private static final String TAG = "okhttp";
    /**
     * Created lazily by getInstane and reused by every later call.
     */
    private static OkHttpUtils mOkHttpUtils;
    private OkHttpClient mOkHttpClient;
    /**
     * Timeouts in seconds; the read limit is longer than the connect and write limits.
     */
    public static final int READ_TIMEOUT = 100;
    public static final int WRITE_TIMEOUT = 60;
    public static final int CONNECT_TIMEOUT = 60;
    public static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType fileType = MediaType.parse("application/octet-stream");
    private static final String CHARSET_NAME = "UTF-8";


    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static OkHttpUtils getInstane() {
        if (mOkHttpUtils == null) {
            mOkHttpUtils = new OkHttpUtils();
        }
        return mOkHttpUtils;
    }


    /**
     * Every request built by this class goes through ServerSetting.INTERCEPTOR, because it is
     * added to the only client built here.
     */
    OkHttpUtils() {
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(ServerSetting.INTERCEPTOR)
                .build();

    }



    /**
     * The TAG parameter here and in the methods below hides the static TAG field; the parameter is
     * what cancelByTag matches.
     */
    public void httpGet(String url,String TAG, Callback responseCallback,String token) {
        Request request = new Request.Builder().url(url)
                .tag(TAG)
                .addHeader("api-version","1")
                .addHeader("x-access-token",token)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(responseCallback);
    }

    public void QphttpGet(String url,String TAG,String isRefresh,String type,String PagerNumber, Callback responseCallback,String token) {
        // The literal 0 sits before type, so type "1" is sent as type=01; all values are joined as
        // given, so they must already be query-safe.
        Request request = new Request.Builder().url(url+"?refresh="+isRefresh+"&type=0"+type+"&pageNum="+PagerNumber)
                .tag(TAG)
                .addHeader("api-version","1")
                .addHeader("x-access-token",token)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(responseCallback);
    }

    public void fwhttpGet(String url,String TAG,String isRefresh,String type,String PagerNumber, Callback responseCallback,String token) {
        // zqType is fixed at 5 here, while refresh, type and pageNum come from the arguments.
        Request request = new Request.Builder().url(url+"?refresh="+isRefresh+"&type="+type+"&zqType=5"+"&pageNum="+PagerNumber)
                .tag(TAG)
                .addHeader("api-version","1")
                .addHeader("x-access-token",token)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(responseCallback);
    }

    public void SHhttpGet(String url,String TAG,String isRefresh,String PagerNumber, Callback responseCallback,String token) {
        Request request = new Request.Builder().url(url+"?refresh="+isRefresh+"&pageNum="+PagerNumber)
                .tag(TAG)
                .addHeader("api-version","1")
                .addHeader("x-access-token",token)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(responseCallback);
    }


    public void httpGetXq(String url,String TAG,String zpType,String docId,Callback responseCallback,String token){
        // The zpType argument is sent under the query name zqType.
        Request request = new Request.Builder().url(url+"?docId="+docId+"&zqType="+zpType)
                .tag(TAG)
                .addHeader("api-version","1")
                .addHeader("x-access-token",token)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(responseCallback);
    }

    /**
     * pageNum is an int and is turned to decimal text by string concatenation, e.g. 3 gives
     * ?pageNum=3.
     */
    public void getNote(String url, String TAG, int pageNum, Callback responseCallback, String token) {
        Request request = new Request.Builder().url(url+"?pageNum="+pageNum)
                .tag(TAG)
                .addHeader("api-version","1")
                .addHeader("x-access-token",token)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(responseCallback);
    }

    public void getDetail(String url, String TAG, String noteId, Callback responseCallback, String token) {
        Request request = new Request.Builder().url(url+"?id="+noteId)
                .tag(TAG)
                .addHeader("api-version","1")
                .addHeader("x-access-token",token)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(responseCallback);
    }

    public void deleteNote(String url, String TAG, String noteid, Callback responseCallback, String token) {
        // Sent as a GET with the id in the query; the server decides what the call does.
        Request request = new Request.Builder().url(url+"?id="+noteid)
                .tag(TAG)
                .addHeader("api-version","1")
                .addHeader("x-access-token",token)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(responseCallback);
    }

    public void httpPost(String url, String json, String TAG, Callback responseCallback, String token) {
        // The json string is sent verbatim with the application/json UTF-8 media type.
        RequestBody body = RequestBody.create(jsonType, json);
        Request request = new Request.Builder()
                .addHeader("api-version","1")
                .addHeader("x-access-token",token)
                .url(url)
                .tag(TAG)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(responseCallback);
    }

    public void httpPost(String url, HashMap<String, String> data, String TAG, Callback responseCallback, String token) {
        MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String,String>entry:data.entrySet()){
            builder.addFormDataPart(entry.getKey(), entry.getValue()!=null?entry.getValue():null);

        }
        // The body posted is the URL-encoded form built by SetRequestBody from data, not a
        // multipart body.
        Request request = new Request.Builder()
                .addHeader("api-version","1")
                .addHeader("x-access-token",token)
                .url(url)
                .tag(TAG)
                .post(SetRequestBody(data))
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(responseCallback);
    }

    /**
     * A null map gives an empty form body; otherwise each key is added once with its value, in the
     * map's iteration order.
     */
    private RequestBody SetRequestBody(Map<String, String> BodyParams){
        RequestBody body = null;
        FormBody.Builder formEncodingBuilder = new FormBody.Builder();
        if(BodyParams != null){
            Iterator<String> iterator = BodyParams.keySet().iterator();
            String key = "";
            while (iterator.hasNext()){
                key = iterator.next().toString();
                formEncodingBuilder.add(key, BodyParams.get(key));
            }
        }
        body = formEncodingBuilder.build();
        return body;
    }

    public void fileUpload(String url, HashMap<String, String> data, String TAG, ArrayList<String> files, Callback responseCallback,String token) {
        MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Counts list positions so part names follow the file's place in the list rather than the
        // number of files actually uploaded.
        int i =0;
        for (String file_url:files
                ) {
            i++;
            //网络地址过滤，因为文件数量和文件路径数量不一定相等
            if (file_url.contains("http"))
                continue;

            File file=new File(file_url);
            RequestBody fileBody=RequestBody.create(fileType,file);
            builder.addFormDataPart("file"+i,file.getName(),fileBody);
        }

        // Plain form fields follow the file parts in the multipart body.
        for (Map.Entry<String,String>entry:data.entrySet()){
            builder.addFormDataPart(entry.getKey(),entry.getValue());
        }

        Request request = new Request.Builder()
                .addHeader("api-version","1")
                .addHeader("x-access-token",token)
                .url(url)
                .tag(TAG)
                .post(builder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(responseCallback);
    }

    public void fileUpload(String url, String TAG,  String files, Callback responseCallback,String token) {
        MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM);

            // One local file is sent under the fixed part name "file", with its on-disk name as
            // the filename.
            File file=new File(files);
            RequestBody fileBody=RequestBody.create(fileType,file);
            builder.addFormDataPart("file",file.getName(),fileBody);


        Request request = new Request.Builder()
                .addHeader("api-version","1")
                .addHeader("x-access-token",token)
                .url(url)
                .tag(TAG)
                .post(builder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(responseCallback);
    }

    /**
     * strName supplies the part name for each file by index, so it needs at least as many entries
     * as files.
     */
    public void fileUploadWithProgress(String url, HashMap<String, String> data, String TAG, final ArrayList<String> files, Callback responseCallback, String token, final ArrayList<String> strName, final Handler mHandler){
        MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i <files.size(); i++) {
            String file_url=files.get(i);
            File file=new File(file_url);
            // Each file body posts progress messages to mHandler while OkHttp writes it.
            RequestBody fileBody = createCustomRequestBody(fileType, file, mHandler);
            builder.addFormDataPart(strName.get(i),file.getName(),fileBody);
        }

        for (Map.Entry<String,String> entry:data.entrySet()){
            builder.addFormDataPart(entry.getKey(),entry.getValue());
        }

        Request request = new Request.Builder()
                .addHeader("api-version","1")
                .addHeader("x-access-token",token)
                .url(url)
                .tag(TAG)
                .post(builder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(responseCallback);
    }

    /**
     * Uploads files the same way as fileUploadWithProgress, with name_list giving each part name
     * by index, then adds the note text as the noteStr field.
     */
    public void Note_post(String url, String content, List<String> path_list, List<String> name_list, String TAG, Callback responseCallback, String token, Handler mHandler){
        MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i <path_list.size(); i++) {
            String file_url=path_list.get(i);
            File file=new File(file_url);
            RequestBody fileBody = createCustomRequestBody(fileType, file, mHandler);
            builder.addFormDataPart(name_list.get(i),file.getName(),fileBody);
        }
        builder.addFormDataPart("noteStr",content);


        Request request = new Request.Builder()
                .addHeader("api-version","1")
                .addHeader("x-access-token",token)
                .url(url)
                .tag(TAG)
                .post(builder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(responseCallback);

    }

    public void downloadFile(String url, final ProgressResponseBody.ProgressListener listener, Callback callback, String token) {
        // newBuilder keeps the shared client's settings and its interceptors, and the added
        // network interceptor applies only to this derived client.
        OkHttpClient client = mOkHttpClient.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept( Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                // Replaces the body with a ProgressResponseBody that wraps the original and the
                // listener, so reading it in the callback drives the progress reports.
                return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
            }
        }).build();

        // This request has no tag, so cancelByTag never matches it.
        Request request = new Request.Builder()
                .addHeader("api-version","1")
                .addHeader("x-access-token",token)
                .url(url).build();
        client.newCall(request).enqueue(callback);
    }


    /**
     * Returns a body that streams the file from disk and reports to handler after each chunk;
     * handler must be non-null.
     */
    public RequestBody createCustomRequestBody(final MediaType contentType, final File file, final Handler handler) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // Uses the file's current size on disk, so a file that changes size between
                // building and sending gives a mismatched length.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (Source source = Okio.source(file)) {
                    Buffer buf = new Buffer();
                    // Counts down from the full length; for a 5000-byte file read in full
                    // 2048-byte chunks it goes 2952, 904, then 0.
                    Long remaining = contentLength();
                    // 每写出一块就通知进度：{总长度, 剩余长度, 是否完成}
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1 ; ) {
                        sink.write(buf, readCount);
                        Message msg = handler.obtainMessage();
                        // Packs total length, remaining bytes and whether remaining has reached
                        // zero; the decrement happens before the zero check in this array.
                        msg.obj = new Object[]{ contentLength(), remaining -= readCount, remaining == 0};
                        // The handler must switch on 10000 to find these messages, not on
                        // MSG_WHAT.
                        msg.what = 10000;
                        // Sent from the thread that writes the body, and delivered on the
                        // handler's own looper.
                        handler.sendMessage(msg);
                    }
                }
            }
        };
    }

    /**
     * tag must be non-null; calls whose tag is not a String equal to it, including untagged ones,
     * are left alone.
     */
    public void cancelByTag(String tag) {
        // Queued calls are checked as well as running ones, so a request that has not started yet
        // is cancelled too.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }

        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

}
