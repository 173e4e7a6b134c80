/*
 * Displays one document for signing in three swipeable pages (a circulation sheet, a content view
 * and attachments) and uploads the signed files. onCreate takes the token, document id, type and
 * status from the intent, requests the document detail, and separately posts the id through
 * setRead or set_Fw_Read. Responses arrive on OkHttp worker threads and are forwarded to mHandler,
 * which runs on the main thread; it builds the pages on a successful detail answer and, after a
 * successful upload, deletes the local files and closes with result 2010. Leaving without
 * submitting returns 2011 and sets Const.ISZOOM.
 */
package com.lk.zh.main.langkunzw.work;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.MuPDFView;
import com.flyco.tablayout.SlidingTabLayout;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.fgm.FujianFragment;
import com.lk.zh.main.langkunzw.fgm.WenJianFragment;
import com.lk.zh.main.langkunzw.look_file.Const;
import com.lk.zh.main.langkunzw.myAcitivity.MyCustomViewPager;
import com.lk.zh.main.langkunzw.myAcitivity.MyQpFragmentPagerAdapter;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WenJianActivity extends AppCompatActivity implements View.OnClickListener{
    private SlidingTabLayout tabLayout;
    private MyCustomViewPager viewPager;
    DataSharedPreferences sharedPreferences;
    TextView submit,maintitle;
    private Toolbar toolbar;
    LoadingWindow loading;
    /**
     * TAG is the simple class name and is passed as the request tag on every OkHttpUtils call.
     */
    String TOKEN,DJID,DJ_TYPE,STATUS,TAG=WenJianActivity.class.getSimpleName();
    private String type;
    AlertDialog alertDialog;
    private MyQpFragmentPagerAdapter fragmentPagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    String[] display;
    /**
     * Local files sent by the last upload, kept in a field so the 201 branch can delete them once
     * the server reports success.
     */
    ArrayList<String> filePaths;
    WenJianFragment wenJianFragment;
    MuPDFReaderView mDocView;
    private HashMap<String, String> param;
    private HashMap<String, String> readparam;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wen_jian);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab);
        viewPager = (MyCustomViewPager) findViewById(R.id.viewPager);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        display = sharedPreferences.getDisplay();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText("文件签批");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loading = new LoadingWindow(this, R.style.loading);
        submit = (TextView) toolbar.findViewById(R.id.submit);
        Intent intent = getIntent();
        TOKEN = intent.getStringExtra("TOKEN");
        DJID = intent.getStringExtra("DJID");
        DJ_TYPE = intent.getStringExtra("DJ_TYPE");

        STATUS = intent.getStringExtra("STATUS");
        type = intent.getStringExtra("type");
        // Only status "03" wires the submit button; any other status removes it and fixes the
        // screen to portrait.
        if ("03".equals(STATUS)) {
            submit.setOnClickListener(this);
        } else {
            submit.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The detail request and the second post are sent one after the other without waiting;
        // only the detail response reaches mHandler.
        loadFileList();
        // type "receiveFile" chooses setRead; every other value goes to set_Fw_Read, whose form
        // names the type field "type" instead of "DJLX".
        if (type.equals("receiveFile")){
            setRead();
        }else {
            set_Fw_Read();
        }
    }

    /**
     * 设置已读
     */
    private void setRead(){
        // Both callbacks are empty, so the outcome of this post, success or failure, is never
        // shown or acted on.
        readparam = new HashMap<>();
        readparam.put("DJID",DJID);
        readparam.put("DJLX",DJ_TYPE);
        OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/zfbdocApp/addZfdocReader.do", readparam, TAG, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
        }, TOKEN);
    }

    /**
     * 设置已读
     */
    private void set_Fw_Read(){
        readparam = new HashMap<>();
        readparam.put("DJID",DJID);
        readparam.put("type",DJ_TYPE);
        OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/zfbSendDocApp/addZfdocReader.do", readparam, TAG, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
        }, TOKEN);
    }

    private void loadFileList() {
        param = new HashMap<>();
        param.put("djid", DJID);
        param.put("type", DJ_TYPE);
        param.put("compar", "true");
        // Status "04" adds pdfShowType=1 to the form; the answer arrives through callBack.
        if ("04".equals(STATUS)) {
            param.put("pdfShowType", "1");
        }
        OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/documents/signDetail.do", param, TAG, callBack, TOKEN);

    }
    /**
     * Runs on an OkHttp worker thread, so it only forwards to mHandler: a transport failure
     * becomes message 500, and any HTTP response becomes a message whose what is the status code
     * and whose obj is the body text.
     */
    private okhttp3.Callback callBack = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            msg.what = response.code();
            // The body is read here, off the main thread, and only the resulting string is handed
            // on.
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };
    /**
     * Created on the main thread with the default constructor, so handleMessage runs there and can
     * touch views and fragments; mHandler is also handed to fileUploadWithProgress.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 200:
                        handlerData(msg.obj.toString());
                        break;
                    // Reached by a transport failure from either request and also by an HTTP 500
                    // status from either one.
                    case 500:
                        loading.dissmiss();
                        Toast.makeText(WenJianActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                        break;

                    // Upload result: the upload callback rewrites HTTP 200 to 201, which keeps it
                    // apart from the detail answer handled in case 200.
                    case 201:
                        loading.dissmiss();
                        try {
                            JSONObject json = new JSONObject(msg.obj.toString());
                            Toast.makeText(WenJianActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                            // The local files are removed only when the server reports success;
                            // otherwise they stay on disk and the screen stays open.
                            if (filePaths != null && json.getBoolean("success")) {
                                for (String strItem : filePaths) {
                                    File file = new File(strItem);
                                    if (file.exists()) {
                                        boolean isdelete = file.delete();
                                        Log.e("dong", "删除" + isdelete);
                                    }
                                }
                            }
                            if (json.getBoolean("success")) {
                                setResult(2010);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 10000:
                        // Progress messages only reset the loading text.
                        Object[] obj = (Object[]) msg.obj;
                        loading.setText("正在上传文件请稍后...");
                        break;

                    // Any other HTTP status dismisses the loader and shows the code in a toast.
                    default:
                        loading.dissmiss();
                        Toast.makeText(WenJianActivity.this, msg.what + "错误状态码", Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Expects JSON with message and success and, on success, a data object holding QIANZI and
     * QIANPI objects and a FUJIAN array; a missing key throws JSONException, which mHandler
     * catches and prints. The page order is fixed: indices 0 and 1 must be WenJianFragment because
     * submit and onConfigurationChanged cast them, and the three tab titles follow the same order.
     * When success is false, fragments stays empty, which submit checks.
     */
    private void handlerData(String s) throws JSONException {

        JSONObject json = new JSONObject(s);

        Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT).show();
        if (json.getBoolean("success")) {
            json = json.getJSONObject("data");
            fragments.add(WenJianFragment.newInstance("文件传阅单：", TOKEN, DJID, STATUS, display, json.getJSONObject("QIANZI").toString()));
            fragments.add(WenJianFragment.newInstance("内容查看:", TOKEN, DJID, STATUS, display, json.getJSONObject("QIANPI").toString()));
            fragments.add(FujianFragment.newInstance(TOKEN,DJID,json.getJSONArray("FUJIAN").toString()));
            fragmentPagerAdapter = new MyQpFragmentPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(fragmentPagerAdapter);
            tabLayout.setViewPager(viewPager, new String[]{"文件传阅单", "内容查看", "附件查看"});
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            submit();
        }

    }

    /**
     * The dialog does not open until handlerData has filled fragments.
     */
    public void submit() {
        if (fragments.isEmpty()) {
            Toast.makeText(this, "获取数据失败,请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        alertDialog = DialogTools.viewTitleupload(this, R.layout.dialog_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.delbtn:
                        alertDialog.dismiss();
                        break;
                    // Confirm closes the dialog, shows the loader and gathers the files of pages 0
                    // and 1.
                    case R.id.qurtn:
                        alertDialog.dismiss();
                        loading.shows("正在上传文件请稍后...");
                        HashMap<String, String> param = new HashMap<>();
                        param.put("djid", DJID);
                        param.put("type", DJ_TYPE);
                        param.put("compar", "true");
                        filePaths = new ArrayList<>();
                        ArrayList<String> strName = new ArrayList<>();
                        wenJianFragment = (WenJianFragment) fragments.get(0);
                        // A page contributes only when it has a path, and save() is called before
                        // its path is queued; filePaths and strName grow together, so name i
                        // belongs to file i.
                        if (!TextUtils.isEmpty(wenJianFragment.getPath())) {
                            wenJianFragment.save();
                            filePaths.add(wenJianFragment.getPath());
                            strName.add(wenJianFragment.getName());
                        }
                        wenJianFragment = (WenJianFragment) fragments.get(1);
                        if (!TextUtils.isEmpty(wenJianFragment.getPath())) {
                            wenJianFragment.save();
                            filePaths.add(wenJianFragment.getPath());
                            strName.add(wenJianFragment.getName());
                        }
                        // The form repeats the detail fields; if neither page had a path,
                        // filePaths is sent empty.
                        OkHttpUtils.getInstane().fileUploadWithProgress("https://203.0.113.10:30811/app/documents/signAndUpFile.do", param, TAG, filePaths, new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                mHandler.sendEmptyMessage(500);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                Message msg = mHandler.obtainMessage();
                                // Statuses other than 200 are forwarded unchanged and end in case
                                // 500 or in the default branch.
                                msg.what = response.code() == 200 ? 201 : response.code();
                                msg.obj = response.body().string();
                                mHandler.sendMessage(msg);
                                call.cancel();
                            }
                        }, TOKEN, strName, mHandler);
                        break;
                }
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves every key, back included, to the dialog's own handling.
                return false;
            }
        });
        alertDialog.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns true for every item, so all menu events are consumed here; up sets result 2011
        // and sets Const.ISZOOM after finish().
        if (id == android.R.id.home) {
            setResult(2011);
            finish();
            Const.ISZOOM = true;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like up, returning 2011 and setting Const.ISZOOM, and the event is still
        // passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(2011);
            finish();
            Const.ISZOOM = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // DJ_TYPE and type are not saved; on recreation onCreate reads them again from the intent.
        outState.putString("TOKEN", this.TOKEN);
        outState.putString("DJID", this.DJID);
        outState.putString("STATUS", this.STATUS);
        outState.putSerializable("display", this.display);
        outState.putString("STATUS", this.STATUS);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            TOKEN = savedInstanceState.getString("TOKEN");
            DJID = savedInstanceState.getString("DJID");
            STATUS = savedInstanceState.getString("STATUS");
            display = (String[]) savedInstanceState.get("display");
            STATUS = savedInstanceState.getString("STATUS");

        }
    }

    /**
     * Runs when the activity handles a configuration change itself, and builds a new
     * MuPDFReaderView with empty callbacks into mDocView on each call. Landscape hides the toolbar
     * and tabs and portrait shows them; either way pages 0 and 1 rebuild their UI through
     * createUI, so fragments must already hold the pages built by handlerData.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDocView = new MuPDFReaderView(this, null) {
            @Override
            protected void onMoveToChild(int i) {
                super.onMoveToChild(i);
            }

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
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            wenJianFragment = (WenJianFragment) fragments.get(0);
            wenJianFragment.createUI();
            wenJianFragment = (WenJianFragment) fragments.get(1);
            wenJianFragment.createUI();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            toolbar.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            wenJianFragment = (WenJianFragment) fragments.get(0);
            wenJianFragment.createUI();
            wenJianFragment = (WenJianFragment) fragments.get(1);
            wenJianFragment.createUI();
        }
    }

    /**
     * In landscape it toggles the toolbar and tabs together; in portrait it only brings them back
     * when hidden and never hides them.
     */
    public void isShowToobar() {
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            if (toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
            }
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            if (toolbar.getVisibility() == View.GONE) {
                toolbar.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Names the same three calls that submit makes on each signing page: getPath, getName and
     * save.
     */
    public interface PdfPath {
        String getPath();
        String getName();
        void save();
    }
}
