/*
 * Loads one note by the id and token from the launching Intent and lays it out as a vertical stack
 * of views. The request starts in onCreate, and its callback forwards the status and body to
 * mHandler. On success, mHandler passes CONTENT to showContent and shows CREATE_TIME. showContent
 * splits the HTML at img tags, so image pieces become ImageViews loaded by Glide and text pieces
 * become TextViews; getSrc extracts each image's src.
 */
package com.lk.zh.main.langkunzw.richtext;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.richtext.xrichtext.ContentUtil;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ServerSetting;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记详情：按 id 取笔记，把 CONTENT 的 HTML 按 img 标签拆成文字段和图片段依次显示。
 */
public class NoteDetailActivity extends AppCompatActivity {
    private static final String TAG = "NoteDetailActivity";
    private Toolbar toolbar;
    private TextView maintitle, note_time;
    private LinearLayout note_content;
    private LoadingWindow loading;
    private AlertDialog alertDialog;
    private String id, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText("笔记详情");
        note_content = (LinearLayout) findViewById(R.id.note_content);
        note_time = (TextView) findViewById(R.id.note_time);
        loading = new LoadingWindow(this, R.style.loading);
        // Both extras are read as Strings. A missing one is null and goes into the request
        // unchanged.
        id = getIntent().getStringExtra("id");
        token = getIntent().getStringExtra("token");
        // The loading window stays up until mHandler receives either the response or a failure.
        loading.shows("正在加载...");
        OkHttpUtils.getInstane().getDetail("https://203.0.113.10:30811/app/noteApp/detail.do", TAG, id, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(500);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = mHandler.obtainMessage();
                msg.what = response.code();
                // The body text is read on the callback thread; the Handler turns it into views on
                // the main thread.
                msg.obj = response.body().string();
                mHandler.sendMessage(msg);
                call.cancel();
            }
        }, token);
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every outcome, success or error, closes the loading window first.
            loading.dissmiss();
            switch (msg.what) {
                case 200:
                    try {
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        // When success is false, the server's message is shown and the page stays
                        // empty.
                        if (jb.getBoolean("success")) {
                            JSONObject data = jb.getJSONObject("data");
                            showContent(data.optString("CONTENT"));
                            // The time goes below the content; a missing CREATE_TIME shows as
                            // empty text.
                            note_time.setText(data.optString("CREATE_TIME"));
                        } else {
                            ToastUtils.show(jb.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // A 301 asks for a new login in a dialog. Returning false leaves key events to the
                // dialog's default handling.
                case 301:
                    alertDialog = DialogTools.LoginAgain(NoteDetailActivity.this, new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return false;
                        }
                    });
                    alertDialog.show();
                    break;
                case 307:
                    ToastUtils.show("网络异常");
                    break;
                case 500:
                    Toast.makeText(NoteDetailActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                    break;
                default:
                    ToastUtils.show(msg.what + "");
                    break;
            }
        }
    };

    //文字段用 TextView，图片段用 ImageView
    private void showContent(String html) {
        // Clears earlier views so that a repeated call does not duplicate the content.
        note_content.removeAllViews();
        // The pieces are handled in list order, so text and images appear in that sequence. A
        // piece counts as an image when it contains <img.
        List<String> list = ContentUtil.cutStringByImgTag(html, 1);
        for (String s : list) {
            if (s.contains("<img")) {
                // The src value goes through ServerSetting.url before Glide loads it. The
                // full-width, wrap-height view with adjusted bounds keeps the image's aspect
                // ratio.
                String src = getSrc(ContentUtil.getImgSrc(s, 1));
                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = 10;
                imageView.setLayoutParams(lp);
                note_content.addView(imageView);
                Glide.with(this).load(ServerSetting.url(src)).into(imageView);
            } else {
                // Text pieces keep their HTML formatting through fromHtml. Pieces that are only
                // whitespace or line breaks, such as the gap between two adjacent images, are
                // skipped.
                CharSequence text = Html.fromHtml(s);
                if (TextUtils.isEmpty(text.toString().trim())) {
                    continue;
                }
                TextView textView = new TextView(this);
                textView.setText(text);
                textView.setTextSize(16);
                textView.setTextColor(getResources().getColor(R.color.black));
                note_content.addView(textView);
            }
        }
    }

    //从 img 标签的属性里取 src
    private String getSrc(String attrs) {
        // The non-greedy group stops at the first closing quote, and either quote type matches at
        // each end. For example, src="a.jpg" alt="x" yields a.jpg.
        Matcher m = Pattern.compile("src=[\"'](.*?)[\"']").matcher(attrs);
        m.find();
        return m.group(1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
