/* Stand-in for the customised MuPDF viewer module (com.artifex.mupdfdemo), a renderer the registry lacks: the viewer
 * screen for the PDF in the extra PATH, read only. A local path is opened directly; an http(s) address is first
 * fetched (through the app's server setting, with the TOKEN extra as x-access-token) to the cache as <ID>.pdf, which
 * is deleted again when the screen closes. A file that is missing or cannot be opened shows "文件不存在". */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lk.zh.main.langkunzw.utils.ServerSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MuPDFActivity extends Activity {
    private FrameLayout frame;
    private MuPDFCore core;
    private MuPDFReaderView mDocView;
    private File download;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frame = new FrameLayout(this);
        frame.setBackgroundColor(Color.WHITE);
        setContentView(frame);

        String path = getIntent().getStringExtra("PATH");
        if (TextUtils.isEmpty(path) || "null".equals(path)) {
            showMissing();
        } else if (path.startsWith("http://") || path.startsWith("https://")) {
            fetch(path, getIntent().getStringExtra("ID"), getIntent().getStringExtra("TOKEN"));
        } else {
            open(path);
        }
    }

    private void fetch(String url, String id, String token) {
        download = new File(getCacheDir(), (id == null ? "mupdf" : id) + ".pdf");
        Request.Builder request = new Request.Builder().url(ServerSetting.url(url)).addHeader("api-version", "1");
        if (token != null) {
            request.addHeader("x-access-token", token);
        }
        new OkHttpClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMissing();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final boolean ok = response.isSuccessful();
                if (ok) {
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(download);
                    byte[] buffer = new byte[2048];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                }
                response.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            open(download.getPath());
                        } else {
                            showMissing();
                        }
                    }
                });
            }
        });
    }

    private void open(String path) {
        if (isFinishing()) {
            return;
        }
        try {
            // The MuPDFCore here throws for any file that does not start with "%PDF", so an XPS or
            // CBZ file, which MuPDF itself can open, ends in showMissing.
            core = new MuPDFCore(this, path);
        } catch (Exception e) {
            showMissing();
            return;
        }
        mDocView = new MuPDFReaderView(this, null);
        mDocView.setAdapter(new MuPDFPageAdapter(this, null, core));
        frame.addView(mDocView);
    }

    private void showMissing() {
        TextView textView = new TextView(this);
        textView.setText("文件不存在");
        textView.setTextColor(Color.RED);
        textView.setGravity(Gravity.CENTER);
        frame.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDestroy() {
        if (core != null) {
            core.onDestroy();
        }
        if (download != null) {
            download.delete();
        }
        super.onDestroy();
    }
}
