/*
 * Screen for writing and sending a work report: a title, content, up to three photos, a department
 * picked from a spinner, a list of recipients and a list of reviewers. On creation it requests the
 * department list; the reply goes through departmentsCallBack to mHandler as code 201, which fills
 * the spinner and stores a reviewer count in Const.list_num_sh. The recipient and reviewer lists
 * are edited in picker screens started for request codes 300 and 303, and their returned IDs are
 * stored in the shared param map. Sending checks the fields, compresses each photo on a background
 * thread into arrayPath, then posts 209 so the main thread uploads param and those files; the
 * upload reply arrives under its HTTP status, and 200 deletes the compressed files and closes the
 * screen with result 1750.
 */
package com.lk.zh.main.langkunzw;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lk.zh.main.langkunzw.adapter.PhotoAdapter;
import com.lk.zh.main.langkunzw.adapter.RecyclerItemClickListener;
import com.lk.zh.main.langkunzw.adapter.SpinnerAdapter;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.look_file.Const;
import com.lk.zh.main.langkunzw.model.SerMap;
import com.lk.zh.main.langkunzw.model.ShenMap;
import com.lk.zh.main.langkunzw.select_adapter.GridAdapter;
import com.lk.zh.main.langkunzw.select_adapter.ShenGridAdapter;
import com.lk.zh.main.langkunzw.select_group.JianBaoSelectActivity;
import com.lk.zh.main.langkunzw.select_group.ShenHeSelectActivity;
import com.lk.zh.main.langkunzw.utils.BitmapHelper;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建汇报
 */
public class AddJianBaoActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Passed as the request tag for both the department request and the upload.
     */
    private String TAG = "AddJianBaoActivity";
    private DataSharedPreferences sharedPreferences;
    //部门
    private Spinner bumen;
    /**
     * Holds the JSON department objects from the reply's listData; onItemSelected reads ORG_ID
     * from the chosen one.
     */
    private SpinnerAdapter spinnerAdapter;
    //标题
    private EditText title;
    private EditText context;
    private ArrayList<String> imagePathis;
    private Toolbar toolbar;
    private TextView maintitle;

    /**
     * Shows the recipients, backed by gridAdapter.
     */
    GridView chengsong;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    TextView save_list;
    /**
     * Holds recipients as String[] pairs; onClick sends index 0 → index 1 to the picker, and an
     * entry with an empty index 0 clears the whole list there.
     */
    GridAdapter gridAdapter;
    GridView examine;
    TextView examine_list;
    /**
     * Holds reviewers as String[] pairs, handled the same way as gridAdapter's recipients.
     */
    ShenGridAdapter shenGridAdapter;
    private LinearLayout linear_p;
    private LinearLayout linear_yj;

    /**
     * Shown before each request and dismissed at the top of every mHandler message, so case 209
     * has to show it again.
     */
    private LoadingWindow loading;

    private JSONObject user;
    /**
     * Read from the stored user JSON in onCreate and sent with the upload; it stays null if that
     * JSON cannot be parsed.
     */
    private String TOKEN;

    private TextView upload_jianbao;

    /**
     * Runs on an OkHttp thread, so it only forwards results to mHandler; HTTP 200 is mapped to 201
     * so the handler can tell the department reply from the upload reply, which keeps its raw
     * status.
     */
    private okhttp3.Callback departmentsCallBack = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // 请求失败
            Message msg = mHandler.obtainMessage();
            // The exception text is attached, though case 500 only shows a fixed string.
            msg.what = 500;
            msg.obj = e.getMessage();
            mHandler.sendMessage(msg);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            // For example, a 200 becomes message 201 and a 404 becomes 500.
            msg.what = response.code() == 200 ? 201 : 500;
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                loading.dissmiss();
                switch (msg.what) {
                    case 200:
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        Toast.makeText(AddJianBaoActivity.this, jb.getString("message"), Toast.LENGTH_LONG).show();
                        // Removes the files whose paths imageZoom returned, after the server
                        // accepted the report.
                        for (String s : arrayPath) {
                            File file = new File(s);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        // param is emptied before finishing; the caller receives result code 1750.
                        param.clear();
                        setResult(1750);
                        finish();
                        break;
                    case 201:
                        JSONObject js = new JSONObject(msg.obj.toString());
                        // Read before the success flag is checked; the list is cleared first so
                        // Const.list_num_sh holds exactly this one value.
                        String num = js.getJSONObject("data").getString("REPORT_REVIEW_USERS_AMOUNT");
                        Const.list_num_sh.clear();
                        Const.list_num_sh.add(num);
                        // The spinner is filled only when the reply reports success.
                        if (js.getBoolean("success")) {
                            JSONArray ja = js.getJSONArray("listData");
                            spinnerAdapter.setList(ja);
                            spinnerAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 500:
                        Toast.makeText(AddJianBaoActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                        // Also removes compressed files after a failed upload; after a failed
                        // department request arrayPath is still empty, so nothing is deleted.
                        for (String s : arrayPath) {
                            File file = new File(s);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        break;
                    //图片压缩完成,发送服务器
                    case 209:
                        // Reached from the compression runnable once arrayPath is ready.
                        loading.shows("汇报发送中请稍后...");
                        // Sends every field in param as form data plus the compressed files in
                        // arrayPath, with the user's token; callBack passes back the raw status.
                        OkHttpUtils.getInstane().fileUpload("https://203.0.113.10:30811/app/report/savePublish.do", param, TAG, arrayPath,
                                callBack, TOKEN);
                        break;
                    default:
                        // Any other status is shown as its number, for example a 401 shows "401".
                        Toast.makeText(AddJianBaoActivity.this, msg.what + "", Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private PhotoAdapter photoAdapter;
    /**
     * Shared by reference with photoAdapter; onActivityResult refills it in place so the adapter
     * sees the new selection.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    private RecyclerView select_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_jian_bao);
        linear_p = (LinearLayout) findViewById(R.id.linear_p);
        linear_yj = (LinearLayout) findViewById(R.id.linear_yj);
        linear_yj.setVisibility(View.GONE);
        linear_p.setVisibility(View.GONE);

        sharedPreferences = DataSharedPreferences.getInstance(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText("发布工作汇报");

        loading = new LoadingWindow(this, R.style.loading);

        upload_jianbao = (TextView) toolbar.findViewById(R.id.upload_jianbao);
        upload_jianbao.setOnClickListener(this);

        try {
            // The stored user JSON supplies the token; the department request is sent with an
            // empty body.
            user = new JSONObject(sharedPreferences.getUser());
            TOKEN = user.getString("TOKEN");
            OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/report/publish.do", new HashMap<String, String>(), TAG, departmentsCallBack, user.getString("TOKEN"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        imagePathis = new ArrayList<>();
        //标题
        title = (EditText) findViewById(R.id.title);
        //内容
        context = (EditText) findViewById(R.id.context);
        //部门
        bumen = (Spinner) findViewById(R.id.bumen);
        spinnerAdapter = new SpinnerAdapter(this);
        bumen.setAdapter(spinnerAdapter);
        // Selecting a department stores its ORG_ID as DEPARTMENTID, which the upload check
        // requires.
        bumen.setOnItemSelectedListener(this);
        init();
        //呈送
        initChengSong();
        //审核
        initExamine();
    }

    @SuppressLint("WrongViewCast")
    private void init() {
        select_img = (RecyclerView) findViewById(R.id.recycler_view);

        photoAdapter = new PhotoAdapter(this, selectedPhotos);
        // Lays the thumbnails out in three vertical columns.
        select_img.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        select_img.setAdapter(photoAdapter);

        select_img.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 视图类型 1 为添加图片的按钮
                if (photoAdapter.getItemViewType(position) == 1) {
                    // Limits the pick to three, starting from the current selection so the result
                    // replaces it as a whole.
                    PhotoPicker.builder()
                            .setPhotoCount(3)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .setSelected(selectedPhotos)
                            .start(AddJianBaoActivity.this);
                } else {
                    PhotoPreview.builder()
                            .setPhotos(selectedPhotos)
                            .setCurrentItem(position)
                            .start(AddJianBaoActivity.this);
                }
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 233: 选择图片, 666: 预览图片
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
            List<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            selectedPhotos.clear();

            if (photos != null) {
                selectedPhotos.addAll(photos);
            }
            photoAdapter.notifyDataSetChanged();
        } else if (resultCode == 300 && requestCode == 300) {
            if (data != null) {
                param.put("REPORTREADUSERIDS", data.getStringExtra("ID"));
                if (TextUtils.isEmpty(param.get("REPORTREADUSERIDS"))) {
                    gridAdapter.getPeople().clear();
                    gridAdapter.notifyDataSetChanged();
                } else {
                    refashGridView(data.getStringExtra("GRIDNAME"));
                }
            }
        } else if (resultCode == 303 && requestCode == 303) {
            if (data != null) {
                param.put("REPORTREVIEWUSERIDS", data.getStringExtra("ID"));
                if (TextUtils.isEmpty(param.get("REPORTREVIEWUSERIDS"))) {
                    shenGridAdapter.getPeople().clear();
                    shenGridAdapter.notifyDataSetChanged();
                } else {
                    refashShenGridView(data.getStringExtra("GRIDNAME"));
                }
            }
        }
    }

    /**
     * 呈送
     */
    public void initChengSong() {
        save_list = (TextView) findViewById(R.id.save_list);
        save_list.setOnClickListener(this);
        chengsong = (GridView) findViewById(R.id.chengsong);
        gridAdapter = new GridAdapter(this);
        chengsong.setAdapter(gridAdapter);
    }

    /**
     * 返回时刷新GridView
     */
    private void refashGridView(String GRIDNAME) {
        // GRIDNAME is a JSON array of string arrays; for example [["a","b"]] becomes one String[]
        // {"a","b"} that replaces the adapter's people.
        Type type = new TypeToken<ArrayList<String[]>>() {
        }.getType();
        ArrayList<String[]> list = Tools.mGson().fromJson(GRIDNAME, type);
        gridAdapter.setPeople(list);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * 审核
     */
    public void initExamine() {
        examine_list = (TextView) findViewById(R.id.examine_list);
        examine_list.setOnClickListener(this);
        examine = (GridView) findViewById(R.id.examine);
        shenGridAdapter = new ShenGridAdapter(this);
        examine.setAdapter(shenGridAdapter);
    }
    /**
     * 返回时刷新GridView
     */
    private void refashShenGridView(String GRIDNAME) {
        // Parses GRIDNAME the same way as refashGridView, but for the reviewer grid.
        Type type = new TypeToken<ArrayList<String[]>>() {
        }.getType();
        ArrayList<String[]> list = Tools.mGson().fromJson(GRIDNAME, type);
        shenGridAdapter.setPeople(list);
        shenGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.examine_list:
                // Stays true while reviewers are edited; choosing recipients, the home button and
                // the back key set it to false.
                Const.PAGE_SHENHE = true;//表示正在修改审核对象
                Intent intent_sh = new Intent(AddJianBaoActivity.this, ShenHeSelectActivity.class);
                intent_sh.putExtra("title", "选择审核人员");
                ShenMap shMap = new ShenMap();
                HashMap<String, String> Sh_Accounts = new HashMap<>();
                // Copies the current reviewers into a map for the picker; duplicate index-0 keys
                // collapse into one entry.
                for (int i = 0; i < shenGridAdapter.getPeople().size(); i++) {
                    String[] str_sh = (String[]) shenGridAdapter.getItem(i);
                    if (TextUtils.isEmpty(str_sh[0])) {
                        shenGridAdapter.getPeople().clear();
                        break;
                    }
                    Sh_Accounts.put(str_sh[0], str_sh[1]);
                }
                shMap.setMap(Sh_Accounts);
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY", shMap);
                intent_sh.putExtras(bundle);
                startActivityForResult(intent_sh, 303);
                break;
            case R.id.save_list:
                Const.PAGE_SHENHE = false;//表示正在修改传送对象
                Intent intent = new Intent(AddJianBaoActivity.this, JianBaoSelectActivity.class);
                intent.putExtra("title", "选择汇报对象");
                SerMap serMap = new SerMap();
                HashMap<String, String> memberAccounts = new HashMap<>();
                // Builds the same map for recipients; an entry with an empty index 0 clears the
                // list and stops the loop.
                for (int i = 0; i < gridAdapter.getPeople().size(); i++) {
                    String[] str = (String[]) gridAdapter.getItem(i);
                    if (TextUtils.isEmpty(str[0])) {
                        gridAdapter.getPeople().clear();
                        break;
                    }
                    memberAccounts.put(str[0], str[1]);
                }
                serMap.setMap(memberAccounts);
                Bundle bundle_sh = new Bundle();
                bundle_sh.putSerializable("KEY", serMap);
                intent.putExtras(bundle_sh);
                startActivityForResult(intent, 300);
                break;
            // Checks run in order (title, content, a photo, recipients, department) and stop at
            // the first failure; TITLE and CONTENT may already be in param and are overwritten on
            // the next attempt.
            case R.id.upload_jianbao://上传汇报
                String TITLETEXT = title.getText().toString().trim();
                if (TextUtils.isEmpty(TITLETEXT)) {
                    Toast.makeText(this, "请填写标题", Toast.LENGTH_SHORT).show();
                    return;
                }
                param.put("TITLE", TITLETEXT);

                String CONTENT = context.getText().toString().trim();
                if (TextUtils.isEmpty(CONTENT)) {
                    Toast.makeText(this, "请填写内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                param.put("CONTENT", CONTENT);
                //至少需要选择一张图片
                if (photoAdapter.getPhotoPaths().isEmpty()) {
                    Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reviewers are not required; REPORTREVIEWUSERIDS is sent only if the reviewer
                // picker set it.
                if (gridAdapter.getPeople().size() == 0) {
                    Toast.makeText(this, "请选择呈送列表", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(param.get("DEPARTMENTID"))) {
                    Toast.makeText(this, "请选择所属部门", Toast.LENGTH_SHORT).show();
                    return;
                }
                loading.shows("汇报发送中请稍后...");
                // Compression runs off the main thread; each photo is scaled with imageZoom(path,
                // 400, 300), and a photo that throws is skipped, so arrayPath may hold fewer paths
                // than photos, even none, yet 209 is still sent.
                Tools.cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared so paths from an earlier attempt are not uploaded again.
                        arrayPath.clear();
                        ArrayList<String> arrayList = photoAdapter.getPhotoPaths();
                        for (String s : arrayList) {
                            try {
                                String yapath = BitmapHelper.imageZoom(s, 400, 300);
                                arrayPath.add(yapath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mHandler.sendEmptyMessage(209);
                    }
                });
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //点击Toolbar返回按钮
        if (item.getItemId() == android.R.id.home) {
            // Hides the keyboard and resets the reviewer flag before closing, like the back key.
            Tools.closeInputMethod(this);
            Const.PAGE_SHENHE = false;
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            JSONObject map = (JSONObject) spinnerAdapter.getItem(position);
            // The spinner items are the JSON objects from listData; their ORG_ID becomes
            // DEPARTMENTID.
            param.put("DEPARTMENTID", map.getString("ORG_ID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Gathers the form fields for the upload: DEPARTMENTID, REPORTREADUSERIDS,
     * REPORTREVIEWUSERIDS, TITLE and CONTENT.
     */
    HashMap<String, String> param = new HashMap<>();
    /**
     * Filled by the compression thread and read on the main thread after message 209.
     */
    final ArrayList<String> arrayPath = new ArrayList<>();
    /**
     * 网络数据监听回调
     */
    private okhttp3.Callback callBack = new okhttp3.Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
            // Sends no text; case 500 shows a fixed network-error message and deletes the
            // compressed files.
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            // The raw status becomes the message code: 200 takes the success path, 500 the error
            // path, and others end in the default toast.
            msg.what = response.code();
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen the same way as the toolbar home button and returns false
        // once finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Const.PAGE_SHENHE = false;
            Tools.closeInputMethod(this);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
