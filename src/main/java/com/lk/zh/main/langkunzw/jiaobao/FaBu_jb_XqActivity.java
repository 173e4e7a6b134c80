/*
 * Loads an existing report from the server, shows it for editing, and sends it back with photos
 * and the chosen reviewers and recipients. onCreate reads the user's CONTACTS_ID and TOKEN from
 * shared preferences and posts the edit request. The response reaches mHandler, which fills the
 * title, content, department spinner, photo grid and both people grids, and builds the shared
 * param map. Picker activities and spinner selections update param. The upload button checks the
 * form, compresses the photos on a pool thread, then posts message 209, which sends param and the
 * photos in one multipart request.
 */
package com.lk.zh.main.langkunzw.jiaobao;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.lk.zh.main.langkunzw.R;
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
import com.lk.zh.main.langkunzw.utils.Md5Tool;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;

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
import org.json.JSONObject;

public class FaBu_jb_XqActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private String TAG = FaBu_jb_XqActivity.class.getSimpleName();
    /**
     * Set from the "FBR" field of the loaded report each time a 200 response is handled.
     */
    String FBR;
    private String CONTACTS_ID;
    private String TOKEN;
    private String REPORTID;
    /**
     * The loaded report object; case 209 reads REPORTID from it, so an upload relies on an earlier
     * successful 200 response.
     */
    JSONObject report;
    AlertDialog alertDialog;
    /**
     * Folder where downloaded report pictures are saved; downloadFile adds paths under it to
     * selectedPhotos.
     */
    private String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/luculent/";

    /**
     * Collects reviewer USERIDs as "id," pieces; these fields are never reset, so each later 200
     * response appends after what earlier ones left.
     */
    private StringBuffer str_id = new StringBuffer();
    private StringBuffer str_csid = new StringBuffer();

    /**
     * One handler for three buttons; the two picker cases pass the current grid contents as a
     * preselection and use request codes 300 and 303, which onActivityResult matches against equal
     * result codes.
     */
    @OnClick({R.id.upload_jianbao, R.id.save_list, R.id.examine_list})
    public void Chengsong(View view) {
        switch (view.getId()) {
            case R.id.save_list:
                Const.PAGE_SHENHE = false;
                Intent intent = new Intent(this, JianBaoSelectActivity.class);
                intent.putExtra("title", "选择汇报对象");
                SerMap serMap = new SerMap();
                HashMap<String, String> memberAccounts = new HashMap<>();
                // Copies each [id, name] entry into the map; an entry with an empty id empties the
                // adapter's map and stops the copy, so the picker then receives only the entries
                // read before it.
                for (int i = 0; i < gridAdapter.getPeople().size(); i++) {
                    String[] str = (String[]) gridAdapter.getItem(i);
                    if (TextUtils.isEmpty(str[0])) {
                        gridAdapter.getPeople().clear();
                        break;
                    } else {
                        memberAccounts.put(str[0], str[1]);
                    }
                }
                serMap.setMap(memberAccounts);
                Bundle bundle_cs = new Bundle();
                bundle_cs.putSerializable("KEY", serMap);
                intent.putExtras(bundle_cs);
                // The recipient picker answers with resultCode 300 and extras "ID" and "GRIDNAME".
                startActivityForResult(intent, 300);
                break;
            case R.id.examine_list:
                Const.PAGE_SHENHE = true;
                Intent intent_sh = new Intent(this, ShenHeSelectActivity.class);
                intent_sh.putExtra("title", "选择审核人员");
                ShenMap shMap = new ShenMap();
                HashMap<String, String> Sh_Accounts = new HashMap<>();
                for (int i = 0; i < shenGridAdapter.getPeople().size(); i++) {
                    String[] str_sh = (String[]) shenGridAdapter.getItem(i);
                    if (TextUtils.isEmpty(str_sh[0])) {
                        shenGridAdapter.getPeople().clear();
                        break;
                    } else {
                        Sh_Accounts.put(str_sh[0], str_sh[1]);
                    }
                }
                shMap.setMap(Sh_Accounts);
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY", shMap);
                intent_sh.putExtras(bundle);
                // The reviewer picker answers with resultCode 303; Const.PAGE_SHENHE was set to
                // true just before, to mark the reviewer flow.
                startActivityForResult(intent_sh, 303);
                break;
            case R.id.upload_jianbao:
                // Checks run in a fixed order and stop at the first failure: title, content, at
                // least one photo, reviewers, recipients, department; title and content are
                // written into param as they pass.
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
                if (photoAdapter.getPhotoPaths().isEmpty()) {
                    Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (shenGridAdapter.getPeople().size() == 0) {
                    Toast.makeText(this, "请选择审核列表", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (gridAdapter.getPeople().size() == 0) {
                    Toast.makeText(this, "请选择呈送列表", Toast.LENGTH_SHORT).show();
                    return;
                }
                // DEPARTMENTID comes only from the loaded org list or from a spinner selection, so
                // an empty value means neither has happened.
                if (TextUtils.isEmpty(param.get("DEPARTMENTID"))) {
                    Toast.makeText(this, "请选择所属部门", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Compression runs off the main thread; each photo is scaled with
                // BitmapHelper.imageZoom(path, 400, 300) into arrayPath, and a photo whose
                // compression throws is skipped.
                Tools.cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        arrayPath.clear();
                        ArrayList<String> arrayList = photoAdapter.getPhotoPaths();
                        for (String s : arrayList) {
                            try {
                                arrayPath.add(BitmapHelper.imageZoom(s, 400, 300));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Hands control back to the main thread, where case 209 performs the
                        // upload.
                        mHandler.sendEmptyMessage(209);
                    }
                });
                break;
        }
    }

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    EditText title;
    @BindView(R.id.maintitle)
    TextView maintitle;
    @BindView(R.id.context)
    EditText context;
    @BindView(R.id.recycler_view)
    RecyclerView recycler_view;
    @BindView(R.id.chengsong)
    GridView chengsong;
    @BindView(R.id.bumen)
    Spinner bumen;
    @BindView(R.id.examine)
    GridView examine;
    @BindView(R.id.sh_Opinion)
    TextView sh_Opinion;
    @BindView(R.id.sh_Person)
    TextView sh_Person;
    @BindView(R.id.examine_list)
    TextView examine_list;

    private JSONObject user;
    private DataSharedPreferences sharedPreferences;
    private SpinnerAdapter spinnerAdapter;
    private LoadingWindow loading;

    private ShenGridAdapter shenGridAdapter;
    private PhotoAdapter photoAdapter;
    private GridAdapter gridAdapter;
    private ArrayList<String> selectedPhotos = new ArrayList<>();

    /**
     * Form fields sent on upload: TITLE, CONTENT, DEPARTMENTID, REPORTREVIEWUSERIDS,
     * REPORTREADUSERIDS and REPORTID.
     */
    private HashMap<String, String> param = new HashMap<>();   //用于存储提交的参数
    private JSONArray org_bumen = new JSONArray();


    /**
     * Callback for the edit request; it forwards the raw body to mHandler, because OkHttp runs it
     * off the main thread and views may only change on it.
     */
    private okhttp3.Callback callBack = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            // The HTTP status becomes the message code, so mHandler dispatches on status alone;
            // 200 is parsed as report data and 301, 307 and 500 show errors.
            msg.what = response.code();
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            // The body was already read into a String, so the call is no longer needed once the
            // message is queued.
            call.cancel();
        }
    };

    private HashMap<String, String> map;
    /**
     * Callback for the save upload; a 200 reply goes to case 201, which closes the screen with
     * result 1750 on the main thread.
     */
    private okhttp3.Callback saveCallback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            msg.what = response.code() == 200 ? 201 : response.code();
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };


    /**
     * Filled by the compression task and cleared at the start of each run.
     */
    final ArrayList<String> arrayPath = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Every message closes the loading window first, including 209, which then reopens it
            // for the upload.
            loading.dissmiss();
            try {
                switch (msg.what) {
                    // A 301 status means the login expired; the dialog asks the user to sign in
                    // again, and its key listener returns false so key events are not consumed.
                    case 301:
                        // 登录失效，请重新登录
                        alertDialog = DialogTools.LoginAgain(FaBu_jb_XqActivity.this, new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                return false;
                            }
                        });
                        alertDialog.show();
                        break;
                    case 307:
                        // 网络异常
                        ToastUtils.show("网络异常");
                        break;
                    case 500:
                        ToastUtils.show(R.string.error_network);
                        break;
                    // Parses the edit response: data.report holds the report and
                    // data.paraMap.orgList the departments; nothing is shown unless "success" is
                    // true.
                    case 200:
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        if (jb.getBoolean("success")) {
                            report = jb.getJSONObject("data").getJSONObject("report");
                            JSONArray js_org = jb.getJSONObject("data").getJSONObject("paraMap").getJSONArray("orgList");
                            Const.list_num_sh.clear();
                            Const.list_num_sh.add(jb.getJSONObject("data").getJSONObject("paraMap").getString("REPORT_REVIEW_USERS_AMOUNT"));
                            for (int i = 0; i < js_org.length(); i++) {
                                // Each pass overwrites the value, so DEPARTMENTID ends as the
                                // ORG_ID of the last org until onItemSelected reports a spinner
                                // choice.
                                param.put("DEPARTMENTID", js_org.getJSONObject(i).getString("ORG_ID"));
                            }
                            spinnerAdapter.setList(js_org);
                            spinnerAdapter.notifyDataSetChanged();
                            JSONArray ja = report.getJSONArray("reportPictures");
                            loadSlid(ja);
                            JSONArray Js_sh = report.getJSONArray("reportReviewUsers");
                            for (int i = 0; i < Js_sh.length(); i++) {
                                // Example: USERIDs "7" and "9" give "7," then "7,9,", and cutting
                                // the last character stores "7" and then "7,9" in param.
                                str_id.append(Js_sh.getJSONObject(i).getString("USERID") + ",");
                                String sh_ID = str_id.toString().substring(0, str_id.toString().length() - 1);
                                param.put("REPORTREVIEWUSERIDS", sh_ID);
                            }
                            ReportReviewUsers(Js_sh);

                            JSONArray Js_id = report.getJSONArray("reportReadUsers");
                            for (int i = 0; i < Js_id.length(); i++) {
                                str_csid.append(Js_id.getJSONObject(i).getString("USERID") + ",");
                                String cs_ID = str_csid.toString().substring(0, str_csid.toString().length() - 1);
                                param.put("REPORTREADUSERIDS", cs_ID);
                            }
                            ReportReadUsers(Js_id);
                            // The server sends the text "null" for an empty rejection note, so it
                            // is shown as an empty field; CONTENT below gets the same check.
                            sh_Opinion.setText(report.getString("FAILCONTENT").equals("null") ? "" : report.getString("FAILCONTENT"));
                            title.setText(report.getString("TITLE"));
                            if (!report.getString("CONTENT").equals("null")) {
                                context.setText(report.getString("CONTENT"));
                            }
                            FBR = report.getString("FBR");
                        }
                        break;
                    case 209:
                        for (int i = 0; i < photoAdapter.getPhotoPaths().size(); i++) {
                            if (photoAdapter.getPhotoPaths().get(i).contains("http://")) {
                                photoAdapter.getPhotoPaths().remove(i);
                                i--;
                            }
                        }
                        loading.shows("汇报发送中请稍后...");
                        // REPORTID is read from the loaded report rather than the intent, so the
                        // save targets the report the server returned.
                        param.put("REPORTID", report.getString("REPORTID"));
                        OkHttpUtils.getInstane().fileUpload("https://203.0.113.10:30811/app/report/savePublish.do", param, TAG, arrayPath, saveCallback, TOKEN);
                        break;
                    // The save reply: shows the server message and closes the screen with result
                    // 1750 (the back key sets the same code).
                    case 201:
                        JSONObject jb_id = new JSONObject(msg.obj.toString());
                        ToastUtils.show(jb_id.getString("message"));
                        setResult(1750);
                        finish();
                        break;
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The edit request is posted before the adapters are built; this works because its reply
        // is handled by mHandler on the main thread, after onCreate has returned.
        setContentView(R.layout.activity_add_jian_bao);
        ButterKnife.bind(this);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle.setText("汇报详情");
        loading = new LoadingWindow(this, R.style.loading);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        try {
            user = new JSONObject(sharedPreferences.getUser());
            CONTACTS_ID = user.getString("CONTACTS_ID");
            TOKEN = user.getString("TOKEN");
            REPORTID = getIntent().getStringExtra("REPORTID");
            // Runs only if the stored user JSON holds both CONTACTS_ID and TOKEN; if parsing
            // fails, no report is loaded and REPORTID is not read.
            loadUpdata();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // The department list starts empty and is filled by the 200 response through setList.
        spinnerAdapter = new SpinnerAdapter(this);
        bumen.setAdapter(spinnerAdapter);
        bumen.setOnItemSelectedListener(this);
        init();
        initChengSong();
        initExamine();
    }


    /**
     * Posts reportId with the TOKEN; the reply goes to callBack and then to mHandler's status
     * cases.
     */
    private void loadUpdata() {
        map = new HashMap<>();
        map.put("reportId", REPORTID);
        OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/report/edit.do", map, TAG, callBack, TOKEN);
    }

    /**
     * Builds [USERID, NAME] pairs, serializes them with fastjson and refreshes the reviewer grid
     * on each pass, so the last refresh holds all reviewers; an empty array leaves the grid
     * untouched.
     */
    private void ReportReviewUsers(JSONArray js_sh) throws org.json.JSONException {
        if (js_sh.length() == 0) return;
        ArrayList<String[]> list_idName = new ArrayList<>();
        ArrayList<String[]> list_Service_idName = new ArrayList<>();
        for (int i = 0; i < js_sh.length(); i++) {
            JSONObject JsonName = js_sh.getJSONObject(i);
            list_idName.add(new String[]{JsonName.getString("ID"), JsonName.getString("NAME")});
            list_Service_idName.add(new String[]{JsonName.getString("USERID"), JsonName.getString("NAME")});
            //传值给适配器
            refashShenGridView(JSON.toJSONString(list_Service_idName));
        }
    }

    /**
     * Same as ReportReviewUsers but for recipients, using [USERID, NAME] pairs for the recipient
     * grid.
     */
    private void ReportReadUsers(JSONArray jid) throws org.json.JSONException {
        if (jid.length() == 0) return;
        ArrayList<String[]> list_idName = new ArrayList<>();
        for (int i = 0; i < jid.length(); i++) {
            JSONObject JsonName = jid.getJSONObject(i);
            list_idName.add(new String[]{JsonName.getString("USERID"), JsonName.getString("NAME")});
            refashGridView(JSON.toJSONString(list_idName));
        }
    }

    /**
     * Starts a download for each PICTUREPATH, then rebuilds the photo list; each picture joins it
     * when its file is in.
     */
    private void loadSlid(JSONArray ja) throws org.json.JSONException {
        if (ja.length() == 0) return;
        for (int i = 0; i < ja.length(); i++) {
            downloadFile(ja.getJSONObject(i).getString("PICTUREPATH"));
        }
        init();
    }

    @SuppressLint("WrongViewCast")
    private void init() {
        // The adapter is given selectedPhotos, so onActivityResult and downloadFile change what it
        // shows by editing that list and notifying.
        photoAdapter = new PhotoAdapter(this, selectedPhotos);
        recycler_view.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recycler_view.setAdapter(photoAdapter);
        recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // View type 1 is treated as the add cell and opens the picker for up to 3 photos
                // with the current selection marked; any other cell opens a preview at that
                // position.
                if (photoAdapter.getItemViewType(position) == 1) {
                    PhotoPicker.builder().setPhotoCount(3).setShowCamera(true).setPreviewEnabled(false).setSelected(selectedPhotos).start(FaBu_jb_XqActivity.this);
                } else {
                    PhotoPreview.builder().setPhotos(selectedPhotos).setCurrentItem(position).start(FaBu_jb_XqActivity.this);
                }
            }
        }));
    }

    /**
     * 创建呈送人员列表
     */
    public void initChengSong() {
        // Starts empty; entries arrive from ReportReadUsers or from the recipient picker.
        gridAdapter = new GridAdapter(this);
        chengsong.setAdapter(gridAdapter);
    }

    //呈送人员
    private void refashGridView(String value) {
        //解析数据
        Type type = new TypeToken<ArrayList<String[]>>() {
        }.getType();
        // Gson parses a JSON array of string arrays, for example [["7","X"]], into the [id, name]
        // list the adapter stores.
        ArrayList<String[]> list = Tools.mGson().fromJson(value, type);
        gridAdapter.setPeople(list);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * 创建审批人员列表
     */
    public void initExamine() {
        // Starts empty; entries arrive from ReportReviewUsers or from the reviewer picker.
        shenGridAdapter = new ShenGridAdapter(this);
        examine.setAdapter(shenGridAdapter);
    }

    //审核人员列表
    private void refashShenGridView(String value) {
        //解析数据
        Type type = new TypeToken<ArrayList<String[]>>() {
        }.getType();
        // Same parsing as refashGridView, but feeds the reviewer grid.
        ArrayList<String[]> list = Tools.mGson().fromJson(value, type);
        shenGridAdapter.setPeople(list);
        shenGridAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the picker and the preview return the full chosen list, so selectedPhotos is
        // replaced, not appended to, and a missing list leaves it empty.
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
        } else if (resultCode == 300) {
            if (requestCode == 300) {
                if (data != null) {
                    // "ID" holds the chosen user ids as sent to the server; an empty value clears
                    // the grid, otherwise "GRIDNAME" holds the JSON [id, name] list to display.
                    param.put("REPORTREADUSERIDS", data.getStringExtra("ID"));
                    if (TextUtils.isEmpty(param.get("REPORTREADUSERIDS"))) {
                        gridAdapter.getPeople().clear();
                        gridAdapter.notifyDataSetChanged();
                    } else {
                        refashGridView(data.getStringExtra("GRIDNAME"));
                    }
                }
            }
        } else if (resultCode == 303) {
            if (requestCode == 303) {
                if (data != null) {
                    // Same handling as the recipient branch, but for reviewers under request and
                    // result code 303.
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
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            // Each spinner item is an org JSON object from orgList; a chosen org replaces the
            // DEPARTMENTID set while loading.
            JSONObject map = (JSONObject) spinnerAdapter.getItem(i);
            param.put("DEPARTMENTID", map.getString("ORG_ID"));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The local path is added to selectedPhotos and the grid refreshed once the file is downloaded,
     * so a failed or unfinished download is neither shown nor sent.
     */
    private void downloadFile(String url) {
        String fileName = getFileName(url);
        OkGo.<File>get(url).tag(this)
                .execute(new FileCallback(PATH, fileName) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                        selectedPhotos.add(PATH + fileName);
                        photoAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {

                    }
                });
    }

    /**
     * Example: "…/a.jpg?v=1" gives type "jpg?v=1", cut at "?" to "jpg", so the name is the MD5 key
     * of the full URL plus ".jpg"; equal URLs map to the same file.
     */
    private String getFileName(String url) {
        if (getFileType(url).contains("?")) {
            String s = getFileType(url).substring(0, getFileType(url).indexOf("?"));
            return Md5Tool.hashKey(url) + "." + s;
        } else {
            return Md5Tool.hashKey(url) + "." + getFileType(url);
        }
    }

    private String getFileType(String url) {
        String str = "";
        if (TextUtils.isEmpty(url)) {
            return str;
        }
        Log.d(TAG, "paramString:" + url);
        // Takes the text after the last dot in the whole URL, or "" when there is no dot, which
        // yields a name ending in ".".
        int i = url.lastIndexOf('.');
        if (i <= -1) {
            return str;
        }
        str = url.substring(i + 1);
        return str;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button clears the reviewer flag, closes the keyboard and finishes without
        // setting a result.
        if (item.getItemId() == android.R.id.home) {
            Const.PAGE_SHENHE = false;
            Tools.closeInputMethod(this);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the reviewer flag and finishes with result 1750; returning true stops the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Const.PAGE_SHENHE = false;
            setResult(1750);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
