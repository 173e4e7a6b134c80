/*
 * Previews an attachment whose URL arrives in the "url" intent extra. It downloads the file into
 * the cache directory under the URL's last path segment, then picks a viewer. The OkHttp callback
 * runs off the main thread: it writes the bytes, sets isPdf and posts a status code to mHandler.
 * The handler hides the loading window and, on 200, calls showFile on the main thread. showFile
 * shows PDFs through a MuPDFCore and MuPDFReaderView added to file_frame, decodable images in
 * file_image, and anything else as text; the core is released in onDestroy.
 */
package com.lk.zh.main.langkunzw;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.MuPDFView;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.data.ProgressResponseBody;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附件预览：下载 url 指向的文件到缓存目录，PDF 用 MuPDF 显示，图片直接显示，其他文件只显示文件名。
 */
public class FileDisplayActivity extends AppCompatActivity implements FilePicker.FilePickerSupport {
    private String TAG = "FileDisplayActivity";
    Toolbar toolbar;
    TextView maintitle, file_text;
    ImageView file_image;
    FrameLayout file_frame;
    LoadingWindow loading;
    AlertDialog alertDialog;
    /**
     * TOKEN comes from the stored user JSON and is sent with the download. fileName is also the
     * cache file name, so two URLs with the same last segment share one file.
     */
    String url, fileName, TOKEN;
    /**
     * Written by the download callback thread before it posts 200, and read by showFile on the
     * main thread.
     */
    boolean isPdf;
    File file;
    private MuPDFCore core;//pdf文件处理的核心类
    /**
     * Created only when a PDF opens successfully; it stays null for images and text.
     */
    private MuPDFReaderView mDocView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle = (TextView) findViewById(R.id.maintitle);
        file_frame = (FrameLayout) findViewById(R.id.file_frame);
        file_image = (ImageView) findViewById(R.id.file_image);
        file_text = (TextView) findViewById(R.id.file_text);
        loading = new LoadingWindow(this, R.style.loading);
        // If the stored user JSON is malformed or lacks TOKEN, the exception is only logged and
        // TOKEN stays null.
        try {
            JSONObject user = new JSONObject(DataSharedPreferences.getInstance(this).getUser());
            TOKEN = user.getString("TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        url = getIntent().getStringExtra("url");
        // Last path segment; for example, a URL ending in /files/a.pdf gives "a.pdf".
        fileName = Uri.parse(url).getLastPathSegment();
        maintitle.setText(fileName);
        file = new File(getCacheDir(), fileName);
        // The loading window stays up until mHandler receives a message, whether success or
        // failure.
        loading.shows("正在加载文件...");
        downloadFile();
    }

    //下载文件到缓存目录
    private void downloadFile() {
        // The progress listener is empty, so only the final callback matters.
        OkHttpUtils.getInstane().downloadFile(url, new ProgressResponseBody.ProgressListener() {
            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done) {
            }
        }, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is reported as 500, which falls into the handler's default
                // branch.
                mHandler.sendEmptyMessage(500);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any non-200 status is forwarded as the message code: 301 reaches the re-login
                // dialog, and the others show the failure text.
                if (response.code() != 200) {
                    mHandler.sendEmptyMessage(response.code());
                    return;
                }
                String contentType = response.header("Content-Type");
                // A PDF is recognised by a .pdf extension (case-insensitive) or by a Content-Type
                // containing "pdf"; anything else is later tried as an image.
                isPdf = fileName.toLowerCase().endsWith(".pdf") || (contentType != null && contentType.contains("pdf"));
                InputStream is = response.body().byteStream();
                FileOutputStream fos = new FileOutputStream(file);
                // Copies the body in 2 KB chunks so the whole file is never held in memory.
                byte[] buffer = new byte[2048];
                int readSize;
                while ((readSize = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, readSize);
                }
                fos.flush();
                fos.close();
                is.close();
                // Posted only after the streams are closed, so showFile reads a complete file.
                mHandler.sendEmptyMessage(200);
            }
        }, TOKEN);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loading.dissmiss();
            switch (msg.what) {
                case 200:
                    showFile();
                    break;
                case 301://退出状态吗,提示过期
                    alertDialog = DialogTools.LoginAgain(FileDisplayActivity.this, new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return false;
                        }
                    });
                    alertDialog.show();
                    break;
                // Covers 500 from onFailure and any other HTTP status.
                default:
                    showText("文件下载失败\n" + fileName);
                    break;
            }
        }
    };

    //按类型显示文件
    private void showFile() {
        if (isPdf) {
            openPdf();
            return;
        }
        // decodeFile returns null for content it cannot decode as an image, which sends non-image
        // files to the text fallback.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null) {
            file_text.setVisibility(View.GONE);
            file_image.setImageBitmap(bitmap);
            file_image.setVisibility(View.VISIBLE);
        } else {
            showText("无法预览此文件\n" + fileName);
        }
    }

    private void showText(String text) {
        file_image.setVisibility(View.GONE);
        file_text.setText(text);
        file_text.setVisibility(View.VISIBLE);
    }

    private void openPdf() {
        try {
            // Opening a corrupt or non-PDF file can throw. The exception is swallowed and core set
            // to null, so the text fallback is shown.
            core = new MuPDFCore(this, file.getPath());
        } catch (Exception e) {
            core = null;
        }
        if (core == null) {
            showText("无法加载文档\n" + fileName);
            return;
        }
        // All three callbacks are overridden as no-ops, so taps, motion and hits inside the
        // document trigger nothing extra.
        mDocView = new MuPDFReaderView(this, null) {
            @Override
            protected void onTapMainDocArea() {
            }

            @Override
            protected void onDocMotion() {
            }

            @Override
            protected void onHit(MuPDFView.Hit item) {
            }
        };
        // This activity serves as the FilePicker.FilePickerSupport the adapter needs;
        // performPickFor below does nothing.
        mDocView.setAdapter(new MuPDFPageAdapter(this, this, core));
        file_text.setVisibility(View.GONE);
        file_image.setVisibility(View.GONE);
        // The reader view is added at run time into file_frame after the image and text views are
        // hidden.
        file_frame.addView(mDocView);
    }

    @Override
    public void performPickFor(FilePicker picker) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releases the document core; it is null when no PDF was opened.
        if (core != null) {
            core.onDestroy();
            core = null;
        }
        // Dismisses the loading window in case the download is still running when the activity
        // closes.
        loading.dissmiss();
        super.onDestroy();
    }
}
