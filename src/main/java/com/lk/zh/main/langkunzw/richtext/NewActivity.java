/*
 * Collects note text and images, then uploads them as one note. Images come back from the photo
 * picker or HuaBanActivity through onActivityResult; addImage records each path and shows a
 * preview. save builds HTML from the text and paths and posts it together with the files. The
 * network callbacks only forward codes and bodies to mHandler, which updates the loading window
 * and reacts on the main thread.
 */
package com.lk.zh.main.langkunzw.richtext;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建笔记：文字加图片（相册或画板），保存时拼成 HTML 连同图片一起上传。
 */
public class NewActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "NewActivity";
    private static final int REQUEST_HUABAN = 1101;
    private Toolbar toolbar;
    private TextView maintitle, note_save;
    private Button note_picture, note_huaban;
    private EditText note_edit;
    private LinearLayout note_images;
    private LoadingWindow loading;
    private AlertDialog alertDialog;
    /**
     * Read once in onCreate from the stored user JSON. It stays null if that JSON fails to parse
     * or has no TOKEN.
     */
    private String token;
    //已选图片的本地路径
    private ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_note);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText("新建笔记");
        note_save = (TextView) toolbar.findViewById(R.id.note_save);
        note_save.setOnClickListener(this);
        note_picture = (Button) findViewById(R.id.note_picture);
        note_picture.setOnClickListener(this);
        note_huaban = (Button) findViewById(R.id.note_huaban);
        note_huaban.setOnClickListener(this);
        note_edit = (EditText) findViewById(R.id.note_edit);
        note_images = (LinearLayout) findViewById(R.id.note_images);
        loading = new LoadingWindow(this, R.style.loading);
        try {
            JSONObject user = new JSONObject(DataSharedPreferences.getInstance(this).getUser());
            token = user.getString("TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_picture:
                // Allows up to 9 photos per pick, with a camera entry and preview turned off.
                // Repeated picks add to earlier ones, because onActivityResult appends to paths.
                PhotoPicker.builder()
                        .setPhotoCount(9)
                        .setShowCamera(true)
                        .setPreviewEnabled(false)
                        .start(NewActivity.this);
                break;
            case R.id.note_huaban:
                startActivityForResult(new Intent(NewActivity.this, HuaBanActivity.class), REQUEST_HUABAN);
                break;
            case R.id.note_save:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled pick or drawing adds nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PhotoPicker.REQUEST_CODE) {
            List<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            for (String path : photos) {
                addImage(path);
            }
        } else if (requestCode == REQUEST_HUABAN) {
            // The drawing screen returns Uris. getPath keeps only the path part, which addImage
            // loads as a File.
            ArrayList<Uri> uris = data.getParcelableArrayListExtra("extra_result_selection");
            for (Uri uri : uris) {
                addImage(uri.getPath());
            }
        }
    }

    //图片显示在文字下面
    private void addImage(String path) {
        // paths and the views in note_images grow together in the same order. That is also the
        // order the images take in the saved HTML.
        paths.add(path);
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // topMargin is in pixels, not dp.
        lp.topMargin = 10;
        imageView.setLayoutParams(lp);
        note_images.addView(imageView);
        Glide.with(this).load(new File(path)).into(imageView);
    }

    //拼成笔记 HTML：文字放在 <p> 里，每张图片一个 <img src="本地路径"/>；文件的表单名就用这个本地路径
    private void save() {
        String text = note_edit.getText().toString().trim();
        // The text is trimmed first, so whitespace alone with no images counts as empty and
        // nothing is sent.
        if (TextUtils.isEmpty(text) && paths.isEmpty()) {
            ToastUtils.show("请输入内容");
            return;
        }
        StringBuilder html = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            // htmlEncode escapes <, >, & and quotes so typed text cannot become markup. Example:
            // a<b, newline, c becomes <p>a&lt;b<br/>c</p>.
            html.append("<p>").append(TextUtils.htmlEncode(text).replace("\n", "<br/>")).append("</p>");
        }
        for (String path : paths) {
            // Each picked image appends one img tag after the paragraph, in pick order.
            html.append("<img src=\"").append(path).append("\"/>");
        }
        loading.shows("正在保存...");
        // The same paths list is passed as both list arguments, so the files and their names line
        // up index by index.
        OkHttpUtils.getInstane().Note_post(Tools.NOTE_SAVE, html.toString(), paths, paths, TAG, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(500);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status code and body text are forwarded. The body is read here on the
                // callback thread, and the Handler acts on it on the main thread.
                Message msg = mHandler.obtainMessage();
                msg.what = response.code();
                msg.obj = response.body().string();
                mHandler.sendMessage(msg);
                call.cancel();
            }
        }, token, mHandler);
    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs there and may
     * touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Progress messages leave the loading window open. obj holds two Longs, and the text
            // shows obj[0] − obj[1] over obj[0]; for example, 10 and 4 show 6/10.
            if (msg.what == 10000) {
                Object[] obj = (Object[]) msg.obj;
                loading.setText("正在上传图片..." + ((Long) obj[0] - (Long) obj[1]) + "/" + obj[0]);
                return;
            }
            // Any other message ends the request, so the loading window closes before the code is
            // handled.
            loading.dissmiss();
            switch (msg.what) {
                case 200:
                    try {
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        ToastUtils.show(jb.optString("message"));
                        // The server's message is shown whether or not success is true. Only
                        // success sets RESULT_OK and finishes.
                        if (jb.getBoolean("success")) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // A 301 shows a login-again dialog. Its key listener returns false, so keys keep
                // their default handling.
                case 301:
                    alertDialog = DialogTools.LoginAgain(NewActivity.this, new DialogInterface.OnKeyListener() {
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
                    Toast.makeText(NewActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                    break;
                // Any other status code is shown as its bare number.
                default:
                    ToastUtils.show(msg.what + "");
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation finishes without saving, so the typed text and picked images are
            // dropped.
            Tools.closeInputMethod(NewActivity.this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
