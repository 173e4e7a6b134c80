/*
 * Shows one report for review, loads its details from the server, and lets the reviewer pass or
 * return it with an opinion and change who receives it. onCreate reads the saved user JSON for the
 * token, takes REPORTID from the intent and posts the detail request. The OkHttp callbacks run on
 * a background thread and only hand the body to mHandler: code 203 or 206 on HTTP 200, the raw
 * status otherwise, and 500 on failure. The handler fills the views, the photo list and the reader
 * ids in param. The review buttons post param, and a 206 reply closes the screen with result 1750.
 */
package com.lk.zh.main.langkunzw.jiaobao;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.adapter.RecyclerItemClickListener;
import com.lk.zh.main.langkunzw.adapter.ShPhotoAdapter;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.look_file.Const;
import com.lk.zh.main.langkunzw.model.ShenMap;
import com.lk.zh.main.langkunzw.select_adapter.ShenGridAdapter;
import com.lk.zh.main.langkunzw.select_group.BigPictureActivity;
import com.lk.zh.main.langkunzw.select_group.ShenHeSelectActivity;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShenHe_jb_XqActivity extends AppCompatActivity {
    @BindView(R.id.maintitle)
    TextView maintitle;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.bumen)
    TextView bumen;
    @BindView(R.id.recycler_view)
    RecyclerView recycler_view;
    @BindView(R.id.context)
    TextView context;
    @BindView(R.id.examine)
    TextView examine;
    @BindView(R.id.chengsong)
    GridView chengsong;
    @BindView(R.id.sh_edit)
    EditText sh_edit;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private DataSharedPreferences sharedPreferences;
    private JSONObject user;
    private String CONTACTS_ID;
    private String TOKEN;
    private String REPORTID;
    private LoadingWindow loading;
    private HashMap<String, String> map;
    private ShPhotoAdapter photoAdapter;
    AlertDialog alertDialog;
    @BindView(R.id.tongyi)
    TextView tongyi;
    @BindView(R.id.tuihui)
    TextView tuihui;

    private ShenGridAdapter shenGridAdapter;
    String str_Result,str_sh_person;
    @BindView(R.id.text_det)
    TextView text_det;
    @BindView(R.id.shenhe_det)
    ScrollView shenhe_det;
    JSONObject report;
    String FBR;

    /**
     * One handler serves pass, return and recipient selection. Each click first writes reportId
     * and the trimmed opinion into the shared param map. That map also carries reportReadUserIds,
     * set either from the loaded report or from the selection screen.
     */
    @OnClick({R.id.tongyi, R.id.tuihui,R.id.save_list})
    public void onViewClicked(View view) {
        str_Result = sh_edit.getText().toString().trim();//获取编辑框信息
        param.put("reportId", REPORTID);
        param.put("failContent", str_Result);
        switch (view.getId()) {
            case R.id.tongyi://通过
                loading.shows("发送中请稍后...");
                param.put("review", "2");
                // If Const.ISCHANGE is false, the reader ids are sent empty, overwriting any ids
                // collected at load. The flag is then reset, so the next review also blanks them
                // unless something sets it again.
                if (!Const.ISCHANGE) {
                    param.put("reportReadUserIds", "");
                }
                Const.ISCHANGE = false;
                OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/report/reviewSave.do", param, TAG, reviewCallBack, TOKEN);
                break;
            case R.id.tuihui://退回修改
                // review is set to "0" before the empty check, so it stays in param after a
                // refused attempt until a later pass click overwrites it with "2".
                param.put("review", "0");
                if (sh_edit.getText().toString().length() == 0) {
                    ToastUtils.show("审核意见不能为空");
                } else {
                    if (!Const.ISCHANGE) {
                        param.put("reportReadUserIds", "");
                    }
                    Const.ISCHANGE=false;
                    loading.shows("发送中请稍后...");
                    OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/report/reviewSave.do", param, TAG, reviewCallBack, TOKEN);
                }
                break;
            case R.id.save_list:
                Const.PAGE_SHENHE=false;
                Intent intent_sh = new Intent(this, ShenHeSelectActivity.class);
                intent_sh.putExtra("title","选择呈送人员");
                ShenMap shMap = new ShenMap();
                HashMap<String, String> Sh_Accounts = new HashMap<>();
                // Copies the grid's people into an id to name map so the selection screen can show
                // them as already chosen. An entry with an empty id clears the whole grid list and
                // stops, so for [["7","A"],["","B"]] the map is {7=A}.
                for (int i=0;i<shenGridAdapter.getPeople().size();i++){
                    String[] str_sh =(String[])shenGridAdapter.getItem(i);
                    if(TextUtils.isEmpty(str_sh[0])){
                        shenGridAdapter.getPeople().clear();
                        break;
                    }
                    Sh_Accounts.put(str_sh[0], str_sh[1]);
                }
                // 设置数据
                shMap.setMap(Sh_Accounts);
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY", shMap);
                intent_sh.putExtras(bundle);
                // onActivityResult acts on request 303 only when the result code is also 303.
                startActivityForResult(intent_sh, 303);
                break;
        }
    }

    private String TAG = ShenHe_jb_XqActivity.class.getSimpleName();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jb_shenhe);
        ButterKnife.bind(this);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle.setText("汇报详情");
        loading = new LoadingWindow(this, R.style.loading);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        try {
            // The saved user must have CONTACTS_ID and TOKEN. If parsing fails, the stack trace is
            // printed and no detail request is sent, but the grid adapter is still set up below.
            user = new JSONObject(sharedPreferences.getUser());
            CONTACTS_ID = user.getString("CONTACTS_ID");
            TOKEN = user.getString("TOKEN");
            REPORTID = getIntent().getStringExtra("REPORTID");
            loadUpdata();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The detail reply reaches the grid only through mHandler on the main thread, which runs
        // after onCreate returns, so this adapter exists by then.
        initChengSong();
    }

    private void loadUpdata() {
        map = new HashMap<>();
        map.put("reportId", REPORTID);
        OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/report/edit.do", map, TAG, callBack, TOKEN);
    }

    /**
     * Runs on an OkHttp thread, so it only forwards to mHandler. For example, a 301 status passes
     * through unchanged and opens the login dialog.
     */
    private okhttp3.Callback callBack = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            msg.what = response.code() == 200 ? 203 : response.code();
            // string() reads the whole body, which is done here, off the main thread.
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }

    };
    /**
     * Same scheme as callBack, but HTTP 200 becomes 206 so the handler treats it as a review
     * reply.
     */
    private okhttp3.Callback reviewCallBack = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
            ToastUtils.show("审核失败");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            msg.what = response.code() == 200 ? 206 : response.code();
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }

    };
    /**
     * list holds the grid's last parsed contents, and str_csid builds the comma-joined reader ids.
     * param is the request body reused for every review post.
     */
    private ArrayList<String[]> list = new ArrayList<>();
    private StringBuffer str_csid = new StringBuffer();
    private HashMap<String, String> param = new HashMap<>();
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses the loading window for every message, including the detail load, which
            // never shows it.
            loading.dissmiss();
            try {
                switch (msg.what) {
                    case 500:
                        ToastUtils.show(R.string.error_network);
                        break;
                    case 203:
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        // When success is false, the detail pane is hidden and text_det is shown
                        // instead.
                        if (!jb.getBoolean("success")) {
                            shenhe_det.setVisibility(View.GONE);
                            text_det.setVisibility(View.VISIBLE);
                        } else {
                            report = jb.getJSONObject("data").getJSONObject("report");
                            title.setText(report.getString("TITLE").toString());
                            String str_bumen = report.getString("DEPARTMENTNAME");
                            bumen.setText(str_bumen);
                            JSONArray ja = report.getJSONArray("reportPictures");
                            loadSlid(ja);

                            // 处理呈送人员相关信息
                            JSONArray Js_id = report.getJSONArray("reportReadUsers");
                            // Each pass appends "id," and stores the buffer without its last
                            // comma. For ids 12 and 34, param ends with "12,34".
                            for (int i = 0; i < Js_id.length(); i++) {
                                str_csid.append(Js_id.getJSONObject(i).getString("USERID") + ",");
                                String cs_ID = str_csid.toString().substring(0, str_csid.toString().length() - 1);
                                param.put("reportReadUserIds", cs_ID);
                            }
                            // 存名字,刷新gridview
                            ReportReadUsers(Js_id);
                            str_sh_person=sharedPreferences.getUserID();
                            // org.json's getString returns the text "null" for a JSON null, so
                            // that case is skipped.
                            if(!report.getString("CONTENT").equals("null")){
                                context.setText(report.getString("CONTENT"));
                            }
                            FBR = report.getString("FBR");
                        }
                        break;
                    // Both branches show the server message, set 1750 and close, so the caller
                    // gets the same result code whether or not the review succeeded.
                    case 206:
                        JSONObject reply = new JSONObject(msg.obj.toString());
                        if (reply.getBoolean("success")) {
                            ToastUtils.show(reply.getString("message"));
                            setResult(1750);
                            finish();
                        } else {
                            ToastUtils.show(reply.getString("message"));
                            setResult(1750);
                            finish();
                        }
                        break;
                    // A 301 from either request opens the login dialog; its key listener returns
                    // false, so keys keep their default handling.
                    case 301:
                        alertDialog = DialogTools.LoginAgain(ShenHe_jb_XqActivity.this, new DialogInterface.OnKeyListener() {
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
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private ArrayList<String> selectedPhotos = new ArrayList<>();

    /*
    * 加载照片
    * */
    private void loadSlid(JSONArray ja) throws JSONException {
        // With no pictures, no adapter is set and the recycler stays empty.
        if (ja.length() == 0) return;
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jsonItem = ja.getJSONObject(i);
            selectedPhotos.add(jsonItem.getString("PICTUREPATH"));
        }
        // The adapter wraps selectedPhotos itself, so a clicked position indexes the same list
        // that is passed to BigPictureActivity.
        init();
    }

    @SuppressLint("WrongViewCast")
    private void init() {
        photoAdapter = new ShPhotoAdapter(this, selectedPhotos);
        // Three vertical staggered columns.
        recycler_view.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recycler_view.setAdapter(photoAdapter);
        recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent_pic = new Intent(ShenHe_jb_XqActivity.this, BigPictureActivity.class);
                // 直接传url
                intent_pic.putExtra("url", selectedPhotos.get(position));
                startActivity(intent_pic);
            }
        }));
    }


    /**
     * Builds [id, name] pairs and refreshes the grid after each one with the list so far, so the
     * grid ends up holding every reader. The pairs go out as JSON through fastjson and are read
     * back with Gson in refashGridView.
     */
    private void ReportReadUsers(JSONArray jid) throws JSONException {
        if (jid.length() == 0) return;
        ArrayList<String[]> list_idName = new ArrayList<>();
        for (int i = 0; i < jid.length(); i++) {
            JSONObject JsonName = jid.getJSONObject(i);
            list_idName.add(new String[]{JsonName.getString("USERID"), JsonName.getString("NAME")});
            refashGridView(JSON.toJSONString(list_idName));
        }
    }

    // 初始化显示
    public void initChengSong() {
        shenGridAdapter = new ShenGridAdapter(this);
        chengsong.setAdapter(shenGridAdapter);
    }
    // 刷新gridView
    private void refashGridView(String value) {
        // The TypeToken gives Gson the generic type for an array of string arrays, such as
        // [["12","Li"]].
        Type type = new TypeToken<ArrayList<String[]>>() {
        }.getType();
        list = Tools.mGson().fromJson(value, type);
        // The grid's people list is replaced by a fresh parse each time rather than appended to.
        shenGridAdapter.setPeople(list);
        shenGridAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow and the back key both set 1750 before finishing, the same code a
            // review reply uses.
            case android.R.id.home:
                setResult(1750);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(1750);
                finish();
                break;
            default:
                break;
        }
        // super still runs after finish, so the back key also gets its default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must be 303. The returned ID string replaces the reader ids; if it is empty
        // or absent, the grid is cleared. Otherwise GRIDNAME, a JSON array of [id, name] pairs,
        // refills the grid. This does not set Const.ISCHANGE, which the review click checks before
        // sending the ids.
        if (resultCode == 303 && requestCode == 303) {
            if (data != null) {
                param.put("reportReadUserIds", data.getStringExtra("ID"));
                if (TextUtils.isEmpty(param.get("reportReadUserIds"))) {
                    shenGridAdapter.getPeople().clear();
                    shenGridAdapter.notifyDataSetChanged();
                } else {
                    refashGridView(data.getStringExtra("GRIDNAME"));
                }
            }
        }
    }
}
