/*
 * Shows the user's feedback entries as a paged list with pull-down refresh and scroll-to-load, and
 * opens the submit screen from the toolbar. Every load goes through refrash, which posts pageNum
 * and a refresh flag with the token. callBack turns the reply into a message whose what is the
 * HTTP status, and mHandler routes a 200 to loginReturn. loginReturn replaces the list for page 0
 * or appends to it for later pages. It then always ends both refresh states and records whether
 * more pages exist. Returning from any started screen reloads from page 0.
 */
package com.lk.zh.main.langkunzw;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.zh.main.langkunzw.adapter.YjFkXqAdapter;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshBase;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshListView;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈列表
 */

public class YjfkListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private String TAG = "YjfkListActivity";
    Toolbar toolbar;
    DataSharedPreferences sharedPreferences;
    /**
     * Rebuilt for every request.
     */
    HashMap<String, String> param;
    LoadingWindow loading;
    String token;
    ImageView add_yijian;
    AlertDialog alertDialog;
    PullToRefreshListView mPullListView;
    ListView listView;
    YjFkXqAdapter yjFkXqAdapter;
    JSONObject j;
    /**
     * Zero-based page index. It is set or incremented before the request is sent, so it already
     * names the page that loginReturn receives.
     */
    int pageNum = 0;
    /**
     * Sent only when non-empty, and pull-down refresh resets it.
     */
    String searchStr = "";

    TextView maintitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjfk_list);
        maintitle = (TextView) findViewById(R.id.maintitle);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        token = getIntent().getStringExtra("token");
        loading = new LoadingWindow(this, R.style.loading);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        maintitle.setText("意见反馈");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        add_yijian = (ImageView) toolbar.findViewById(R.id.add_yijian);
        add_yijian.setOnClickListener(this);
        mPullListView = (PullToRefreshListView) findViewById(R.id.listview);
        initData();
    }

    private void initData() {
        // More entries are loaded when the list is scrolled to its end, not when it is pulled up.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        listView = mPullListView.getRefreshableView();
        // Rows are separated by transparent 5-pixel gaps instead of a drawn line.
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(5);
        yjFkXqAdapter = new YjFkXqAdapter(this);
        listView.setAdapter(yjFkXqAdapter);
        listView.setOnItemClickListener(this);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over with page 0, no search and the refresh flag "true".
                pageNum = 0;
                searchStr = "";
                refrash("true");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Scroll-load asks for the next page. For example, after two loads pageNum is 2
                // and the request carries pageNum "2" and refresh "false".
                pageNum++;
                refrash("false");
            }
        });
        setLastUpdateTime();
        // Loading more stays off until the first reply reports hasNext.
        mPullListView.setHasMoreData(false);
        refrash("true");

    }

    //刷新
    private void refrash(String isrun) {
        param = new HashMap<>();
        param.put("refresh", isrun);
        param.put("pageNum", pageNum + "");
        if (!TextUtils.isEmpty(searchStr)) {
            param.put("searchStr", searchStr);
        }
        // Logs the request parameters as JSON.
        Log.e("dong", Tools.mGson().toJson(param));
        OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/opinion/myOpinionList.do", param, TAG, callBack, token);
    }

    /**
     * 请求到数据后的返回数据
     *
     * @param opt
     */
    private void loginReturn(Object opt) {
        // Defaults to false, so a parse error also marks the list as having no further pages.
        boolean hasNext = false;
        try {
            JSONObject rtn = new JSONObject(opt.toString());
            if (rtn.getBoolean("success")) {
                // Page 0 swaps in the new array. Later pages append each item to the adapter's
                // array in order.
                if (pageNum == 0) {
                    yjFkXqAdapter.setMap(rtn.getJSONArray("listData"));
                    yjFkXqAdapter.notifyDataSetInvalidated();
                } else {
                    JSONArray ja = rtn.getJSONArray("listData");
                    for (int i = 0; i < rtn.getJSONArray("listData").length(); i++) {
                        yjFkXqAdapter.getMap().put(ja.getJSONObject(i));
                    }
                    yjFkXqAdapter.notifyDataSetChanged();
                }
                hasNext = rtn.getBoolean("hasNext");
            } else {
                hasNext = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a JSON error, so neither refresh indicator is left running.
            setLastUpdateTime();
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
            mPullListView.setHasMoreData(hasNext);
        }
    }

    /**
     * The label shows the current time as hours, minutes and seconds, for example 14:05:09.
     */
    private void setLastUpdateTime() {
        mPullListView.setLastUpdatedLabel(Tools.getSimpleTime(new Date(), "HH:mm:ss"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * A failure becomes message 500. A reply carries its status code and its body as a string.
     */
    private Callback callBack = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            msg.what = response.code();
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };

    /**
     * Bound to the thread that constructs the activity. It routes each reply by its status code.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loading.dissmiss();
            switch (msg.what) {
                // After loginReturn the switch continues into case 201, which only breaks.
                case 200:
                    //数据返回添加数据
                    loginReturn(msg.obj);
                case 201:
                    break;
                // 301 prompts a new login. The dialog's key listener returns false, so it does not
                // consume key presses.
                case 301:
                    // 提示重新登录
                    alertDialog = DialogTools.LoginAgain(YjfkListActivity.this, new DialogInterface.OnKeyListener() {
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

                // On failure both refresh states end and further scroll-loads are marked as
                // unavailable.
                case 500:
                    Toast.makeText(YjfkListActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                    // 网络超时关掉刷新
                    setLastUpdateTime();
                    mPullListView.onPullDownRefreshComplete();
                    mPullListView.onPullUpRefreshComplete();
                    mPullListView.setHasMoreData(false);
                    break;
                default:
                    Toast.makeText(YjfkListActivity.this, msg.what + "", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Returns true for every item, so the superclass never handles menu selections.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Opens the submit screen with the same token under request code 109.
        if (v.getId() == R.id.add_yijian) {
            Intent intent = new Intent();
            intent.putExtra("token", token);
            intent.setClass(YjfkListActivity.this, YjfkActivity.class);
            startActivityForResult(intent, 109);
        }
    }

    /**
     * Reloads page 0 after any result, whatever the request or result code, so entries sent from
     * the submit screen show up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pageNum = 0;
        refrash("true");
    }
}
