/*
 * Collects a phone number, feedback text and up to three photos, uploads them in one multipart
 * request, and then closes with result code 109. Photos are chosen through the picker and preview
 * screens, and their results replace selectedPhotos, which the adapter shows. On submit the input
 * is checked and param is built. A pool thread then writes shrunken copies of the photos into
 * arrayPath and posts the internal message 209. mHandler starts the upload, callBack turns the
 * reply into a message whose what is the HTTP status, and the success branch deletes the shrunken
 * copies before finishing.
 */
package com.lk.zh.main.langkunzw;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.zh.main.langkunzw.adapter.PhotoAdapter;
import com.lk.zh.main.langkunzw.adapter.RecyclerItemClickListener;
import com.lk.zh.main.langkunzw.utils.BitmapHelper;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */

public class YjfkActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Progress dialog. handleMessage dismisses it on every message, so any step that keeps working
     * must show it again.
     */
    LoadingWindow loading;
    String TAG = "YjfkActivity";
    /**
     * Taken from the caller's "token" extra and sent with the upload.
     */
    String token;
    Toolbar toolbar;
    TextView maintitle;
    EditText tel, context;
    TextView submit;
    RecyclerView select_img;

    private PhotoAdapter photoAdapter;
    /**
     * Paths of the picked photos. onActivityResult replaces the whole list each time.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Paths of the shrunken copies that are uploaded and later deleted. It is filled on a pool
     * thread and read on the handler's thread after message 209.
     */
    final ArrayList<String> arrayPath = new ArrayList<>();
    /**
     * Form fields for the upload, rebuilt on each valid submit.
     */
    HashMap<String, String> param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjfk);
        loading = new LoadingWindow(this, R.style.loading);
        token = getIntent().getStringExtra("token");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText("意见反馈");
        initView();
    }

    private void initView() {
        tel = (EditText) findViewById(R.id.tel);
        context = (EditText) findViewById(R.id.context);
        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        initImage();
    }

    //初始化图片条目
    private void initImage() {
        select_img = (RecyclerView) findViewById(R.id.recycler_view);
        photoAdapter = new PhotoAdapter(this, selectedPhotos);
        // Three columns per row, laid out vertically.
        select_img.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        select_img.setAdapter(photoAdapter);
        select_img.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 类型 1 为添加图片的条目
                if (photoAdapter.getItemViewType(position) == 1) {
                    // Opens the picker capped at three photos, with the camera option and the
                    // current picks marked as already selected.
                    PhotoPicker.builder()
                            .setPhotoCount(3)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .setSelected(selectedPhotos)
                            .start(YjfkActivity.this);
                } else {
                    // Any other cell opens a preview of the picked photos at the tapped position.
                    PhotoPreview.builder()
                            .setPhotos(selectedPhotos)
                            .setCurrentItem(position)
                            .start(YjfkActivity.this);
                }
            }
        }));
    }

    /**
     * Picker and preview both return the final list under KEY_SELECTED_PHOTOS, so either one
     * replaces the whole selection. A missing Intent leaves the selection empty, and a cancelled
     * result keeps the current picks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE) {
                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                selectedPhotos.clear();

                if (photos != null) {
                    selectedPhotos.addAll(photos);
                }
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            String telTxt = tel.getText().toString().trim();
            if (TextUtils.isEmpty(telTxt)) {
                tel.setError(Tools.Textformat(this, "请输入您的电话号码"));
                return;
            }
            // Length is checked after trimming, so a 10-digit entry is rejected. Digits are not
            // otherwise checked.
            if (telTxt.length() != 11) {
                tel.setError(Tools.Textformat(this, "请输入正确的电话号码"));
                return;
            }
            String contextTxt = context.getText().toString().trim();
            if (TextUtils.isEmpty(contextTxt)) {
                context.setError(Tools.Textformat(this, "请输入内容"));
                return;
            }
            // Reached only after all three checks pass.
            param = new HashMap<>();
            param.put("OPINION", contextTxt);
            param.put("TELPHONE", telTxt);
            loading.shows("反馈发送中请稍后...");
            // Image shrinking runs off the UI thread, and its result reaches the UI only through
            // message 209.
            Tools.cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Cleared first so that a repeated submit does not upload copies from an
                    // earlier run.
                    arrayPath.clear();
                    ArrayList<String> arrayList = photoAdapter.getPhotoPaths();
                    // A photo that fails to shrink is logged and left out. With two failures among
                    // three photos, only one file is uploaded.
                    for (String s : arrayList) {
                        try {
                            arrayPath.add(BitmapHelper.imageZoom(s, 400, 300));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // 209 shares msg.what with the HTTP status codes sent by callBack, and the
                    // handler tells them apart only by value.
                    mHandler.sendEmptyMessage(209);
                }
            });
        }
    }

    /**
     * The up arrow hides the keyboard and returns result 109 before closing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Tools.closeInputMethod(this);
            setResult(109);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The back key also returns 109, and the super call still runs afterward.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(109);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 发送反馈信息
     */
    private Callback callBack = new Callback() {
        // A network failure is reported as message 500, which the handler shows as a network
        // error.
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Reads the whole body as a string and forwards it with the status code, so the JSON
            // parsing in handleMessage runs on the handler's thread.
            Message msg = mHandler.obtainMessage();
            msg.what = response.code();
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };


    /**
     * Created during construction without a Looper argument, so it is bound to the thread that
     * builds the activity and every reply is handled there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loading.dissmiss();
            switch (msg.what) {
                // Only a 200 reply with success true clears the shrunken files and closes the
                // screen. A success of false or unparsable JSON leaves the form open with no
                // message.
                case 200:
                    try {
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        if (jb.getBoolean("success")) {
                            Toast.makeText(YjfkActivity.this, jb.getString("message"), Toast.LENGTH_SHORT).show();
                            // Deletes only files that still exist. The original photos listed in
                            // selectedPhotos are not touched.
                            for (String s : arrayPath) {
                                File file = new File(s);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }

                            param.clear();
                            setResult(109);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 202:
                    break;
                // The photos are ready. Loading was just dismissed above, so it is shown again for
                // the upload.
                case 209:
                    loading.shows("反馈发送中请稍后...");
                    OkHttpUtils.getInstane().fileUpload("https://203.0.113.10:30811/app/opinion/updateOpinion.do", param, TAG, arrayPath, callBack, token);
                    break;
                case 500:
                    Toast.makeText(YjfkActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                    break;
                // Any other status code is shown raw in a toast.
                default:
                    Toast.makeText(YjfkActivity.this, msg.what + "", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
