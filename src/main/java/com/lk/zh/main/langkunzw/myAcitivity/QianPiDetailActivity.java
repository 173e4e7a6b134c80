/*
 * Shows one document in three swipeable tabs and, when the launching Intent's flag is "1", lets
 * the user submit an opinion on it. onCreate reads the Intent extras, sets up the toolbar and the
 * upload map, then starts two requests: one for the document detail and one that marks it as read.
 * The detail response reaches the main-thread handler as message 202, and the handler builds the
 * tab fragments from its data object. The submit response arrives as 203 and, on success, ends the
 * activity with result 2010. Submitting reads the opinion text from the editing fragment, so it
 * only works after CreateFragment has run.
 */
package com.lk.zh.main.langkunzw.myAcitivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.SlidingTabLayout;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.fgm.FujianFragment;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class QianPiDetailActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView maintitle,commit;
    private MyCustomViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * TOKEN is passed to every request and fragment, and DJID and DJLX identify the document; DJLX
     * "1" selects the sign-off editing fragment, and any other value selects WenJianBlFragment.
     */
    private String TOKEN,DJID,DJLX;
    private MyQpFragmentPagerAdapter fragmentPagerAdapter;
    private SlidingTabLayout tabLayout;
    private String[] display;
    private DataSharedPreferences sharedPreferences;
    private LoadingWindow loading;
    private HashMap<String,String> upload;
    private HashMap<String,String> param;
    /**
     * flag "1" turns on editing and the commit button; NBYJ holds the opinion text taken at the
     * last submit.
     */
    private String CJRID,flag,NBYJ;
    private AlertDialog alertDialog;
    String TAG = "QianPiDetailActivity";
    /**
     * CreateFragment creates both editing fragments together, and submit treats a null
     * wenJianBlFragment as meaning the detail has not loaded yet.
     */
    private WenJianBlFragment wenJianBlFragment;
    private WenJianBlFragment_q wenJianBlFragment_q;
    private HashMap<String,String> readparam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qp);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tab);
        Intent intent = getIntent();
        TOKEN = intent.getStringExtra("TOKEN");
        DJID = intent.getStringExtra("DJID");
        DJLX = intent.getStringExtra("DJ_TYPE");
        CJRID = intent.getStringExtra("CJRID");
        flag = intent.getStringExtra("flag");
        sharedPreferences = DataSharedPreferences.getInstance(this);
        loading = new LoadingWindow(this, R.style.loading);
        // The display array from preferences is passed through unchanged to each WenJianCkFragment
        // page.
        display = sharedPreferences.getDisplay();
        // initData must run before the commit button can be clicked, because it fills upload with
        // DJID, CJRID and type. The two requests after it are independent asynchronous posts.
        initData();
        getDetailData();
        setRead();
    }

    //声明已读
    private void setRead(){
        readparam = new HashMap<>();
        readparam.put("DJID",DJID);
        readparam.put("DJLX",DJLX);
        // Both callbacks are empty, so the read mark is sent and its outcome, success or failure,
        // is ignored.
        OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/zfbdocApp/addZfdocReader.do", readparam,TAG, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        },TOKEN);
    }
    private void initData() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        maintitle = findViewById(R.id.maintitle);
        commit = findViewById(R.id.commit);
        maintitle.setText("文件签批");
        // upload is built once and reused; submit adds the NBYJ key, overwriting it on each
        // submit.
        upload = new HashMap<>();
        upload.put("DJID",DJID);
        upload.put("CJRID",CJRID);
        upload.put("type",DJLX);
        // Only the exact string "1" shows the commit button; a null or any other flag hides it.
        if("1".equals(flag)){
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submit();
                }
            });
        }else {
            commit.setVisibility(View.GONE);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    //获取详情数据
    private void getDetailData() {
        param = new HashMap<>();
        param.put("djid",DJID);
        param.put("type",DJLX);
        param.put("compar","true");
        OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/documents/signDetail.do",param,TAG,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) { }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This callback runs on an OkHttp thread, so the result is handed to the handler
                // for all UI work.
                Message msg = handler.obtainMessage();
                int code = response.code();
                // Status 200 becomes 202 so the shared handler can tell detail replies apart from
                // submit replies (203). Other codes pass through unchanged: 301 prompts a new
                // login and 500 shows the failure toast.
                msg.what = (code==200?202:code);
                // The response body can be read only once, so its string is taken here and carried
                // in the message.
                msg.obj = response.body().string();
                handler.sendMessage(msg);
                call.cancel();
            }
        },TOKEN);
    }
    JSONObject jb_ck;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The loading window is dismissed for every message. Only the submit path shows it.
            loading.dissmiss();
            switch (msg.what) {
                case 202:
                    try {
                        // A JSONException from CreateFragment, such as a missing QIANZI, QIANPI or
                        // FUJIAN key, is caught here and leaves the pager without an adapter.
                        jb_ck = new JSONObject(msg.obj.toString());
                        CreateFragment(jb_ck);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 203:
                    try {
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        ToastUtils.show(jb.getString("message"));
                        // On success, the activity finishes with the same result code 2010 that
                        // the back and home paths use.
                        if (jb.getBoolean("success")) {
                            setResult(2010);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 307:
                    ToastUtils.show("网络异常");
                    break;
                case 301:
                    alertDialog = DialogTools.LoginAgain(QianPiDetailActivity.this, new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return false;
                        }
                    });
                    alertDialog.show();
                    break;
                case 500:
                    ToastUtils.show("获取数据失败,请稍后再试");
                    break;
                default:
                    // An unexpected status is shown as its bare number, for example "404".
                    ToastUtils.show(msg.what+"");
                    break;
            }
        }};
    /**
     * Builds pages only when success is true, always three pages to match the three tab titles.
     * For example, flag "1" with DJLX "1" gives WenJianBlFragment_q, then a content page from
     * data.QIANPI, then attachments from data.FUJIAN. Any other flag puts a read-only page built
     * from data.QIANZI first.
     */
    public void CreateFragment(JSONObject jb_ck) throws JSONException {
        if(jb_ck.getBoolean("success")){
            wenJianBlFragment = WenJianBlFragment.newInstance(TOKEN,DJID,DJLX);
            wenJianBlFragment_q = WenJianBlFragment_q.newInstance(TOKEN,DJID,DJLX);
            if("1".equals(flag)){
                if("1".equals(DJLX)){//文件签批
                    fragments.add(wenJianBlFragment_q);
                }else {//收文
                    fragments.add(wenJianBlFragment);
                }
            }else {
                fragments.add(WenJianCkFragment.newInstance("文件传阅单:",TOKEN,DJID,display,jb_ck.getJSONObject("data").getJSONObject("QIANZI").toString()));
            }
            fragments.add(WenJianCkFragment.newInstance("内容查看:",TOKEN,DJID,display,jb_ck.getJSONObject("data").getJSONObject("QIANPI").toString()));
            fragments.add(FujianFragment.newInstance(TOKEN,DJID,jb_ck.getJSONObject("data").getJSONArray("FUJIAN").toString()));
            fragmentPagerAdapter = new MyQpFragmentPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(fragmentPagerAdapter);
            // The title array must have as many entries as there are fragments, which is three
            // here.
            tabLayout.setViewPager(viewPager,new String[]{"文件传阅单","内容查看","附件查看"});
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns result 2010 and finishes; the method returns true for every item, so no
        // item falls through to default handling.
        if(item.getItemId() == android.R.id.home){
            setResult(2010);
            finish();
        }
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also sets result 2010, so the caller gets the same code however the screen
        // is left.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            setResult(2010);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    //提交
    public void submit(){
        // wenJianBlFragment stays null until a successful detail response has run CreateFragment.
        if (wenJianBlFragment == null) {
            ToastUtils.show("获取数据失败,请稍后再试");
            return;
        }
        alertDialog = DialogTools.viewTitleupload(QianPiDetailActivity.this, R.layout.dialog_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.qurtn:
                        alertDialog.dismiss();
                        loading.shows("正在上传文件请稍后...");
                        // This mirrors the DJLX test in CreateFragment, so the text comes from the
                        // editing fragment that was placed in the pager.
                        if("1".equals(DJLX)){//文件签批
                            NBYJ = wenJianBlFragment_q.getEditText();
                        }else {
                            NBYJ = wenJianBlFragment.getEditText();
                        }
                        upload.put("NBYJ",NBYJ);
                        // The posted form carries DJID, CJRID, type and NBYJ, and its reply is
                        // handled as message 203.
                        OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/zfbdocApp/subApprove.do", upload, TAG, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // onFailure runs off the main thread, so the dismiss and toast are
                                // posted to the handler.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.dissmiss();
                                        Toast.makeText(QianPiDetailActivity.this, "审核失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                Message msg = handler.obtainMessage();
                                int code = response.code();
                                // Status 200 becomes 203 so the handler runs the submit branch
                                // instead of rebuilding the tabs.
                                msg.what = (code == 200 ? 203 : code);
                                msg.obj = response.body().string();
                                handler.sendMessage(msg);
                                call.cancel();
                            }
                        },TOKEN);
                        break;
                    // This case falls through to default, which only breaks, so cancelling just
                    // closes the dialog.
                    case R.id.delbtn:
                        alertDialog.dismiss();
                    default:
                        break;
                }
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        alertDialog.show();
    }


}
