/*
 * Shows the meetings the signed-in user has published as a paged, pull-to-refresh list fetched by
 * POST. Each request sends a refresh flag and the page index pageNum. The OkHttp callback turns
 * the reply into a Message, with the HTTP status as what and the body text as obj, and mHandler
 * handles it where the views can be touched. A 200 reply goes to loginReturn, which replaces the
 * list for page 0 or appends to it for later pages; any other status undoes the page step. Tapping
 * a row opens that meeting's detail screen, and coming back with the matching result reloads page
 * 0.
 */
package com.lk.zh.main.langkunzw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.zh.main.langkunzw.adapter.HuiYiTongZhiAdapter;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshBase;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshListView;
import com.lk.zh.main.langkunzw.work.AddHuiYiActivity;
import com.lk.zh.main.langkunzw.work.HuiYiXqActivity;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHuiYiActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
    private PullToRefreshListView mPullListView;
    HuiYiTongZhiAdapter huiYiTongZhiAdapter;
    TextView maintitle;
    Toolbar toolbar;
    DataSharedPreferences sharedPreferences;
    ListView listview;
    String token;
    String TAG = "MyHuiYiActivity";
    /**
     * Runs off the UI thread, so it only packs the result into a message for mHandler. A transport
     * failure is sent as 500, the same code as an HTTP 500 reply, so both show the network-error
     * toast.
     */
    okhttp3.Callback callback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            msg.what = response.code();
            // An OkHttp response body can be read only once, so it is turned into a String here
            // before the message leaves this thread.
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };
    HashMap<String,String> param;
    JSONObject user;
    /**
     * Zero-based page index: 0 means a full reload, each pull-up adds one, and a failed request
     * takes that step back.
     */
    int pageNum = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_hui_yi);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText("我发布的会议");
        // This extra is replaced below by the TOKEN stored with the user, once that user JSON
        // parses.
        token = getIntent().getStringExtra("token");
        try {
            // initView must run before refrash, because the reply handler uses mPullListView and
            // the adapter. If the stored user JSON or its TOKEN key fails to parse, the exception
            // skips the first load, and the list stays empty until a pull-down.
            initView();
            user = new JSONObject(sharedPreferences.getUser());
            token = user.getString("TOKEN");
            refrash("true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void setLastUpdateTime() {
        mPullListView.setLastUpdatedLabel(Tools.getSimpleTime(new Date(), "HH:mm:ss"));
    }
    private void initView() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.listview);
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        listview = mPullListView.getRefreshableView();
        listview.setDivider(new ColorDrawable(Color.GRAY)); //设置颜色
        listview.setDividerHeight(1);//设置分割线的高度
        huiYiTongZhiAdapter = new HuiYiTongZhiAdapter(this);
        listview.setAdapter(huiYiTongZhiAdapter);
        listview.setOnItemClickListener(this);

        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 0;
                refrash("true");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page advances before the request, and a non-200 reply decrements it again.
                // For example, 2 becomes 3 here and goes back to 2 on failure, so the next try
                // asks for page 3 again.
                pageNum++;
                refrash("false");
            }
        });
        setLastUpdateTime();
        // Starts by assuming more pages exist; each successful reply resets this from its hasNext
        // field.
        mPullListView.setHasMoreData(true);
    }
    /**
     * isrun is sent as the refresh field text: "true" for a reload and "false" for a next page.
     * The token goes with the request, and the reply comes back through callback.
     */
    private void refrash(String isrun){
        param = new HashMap<>();
        param.put("refresh",isrun);
        param.put("pageNum",pageNum + "");
        OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/meet/mymeetings.do",param,TAG,callback,token);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are JSONObjects from the server list. A row without MEETINGID throws, is logged,
        // and opens nothing.
        JSONObject jb = (JSONObject) huiYiTongZhiAdapter.getItem(position);
        Intent intent = new Intent();
        intent.setClass(this, HuiYiXqActivity.class);
        try {
            intent.putExtra("MEETINGID", jb.getString("MEETINGID"));
            // Request code 1850 is checked again in onActivityResult.
            startActivityForResult(intent, 1850);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Built during construction on the UI thread with no explicit looper, so it uses that thread's
     * looper and may update views.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 200:
                    loginReturn(msg.obj.toString());
                    break;
                // 201 and 202 show no toast but still fall into the non-200 cleanup below.
                case 201:
                    break;
                case 202:
                    break;
                case 500:
                    Toast.makeText(MyHuiYiActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(MyHuiYiActivity.this, "" + msg.what, Toast.LENGTH_LONG).show();
            }
            // Every non-200 status, including the silent ones, rolls back the page step (never
            // below 0) and stops both refresh indicators. The 200 path stops them itself in
            // loginReturn.
            if (msg.what != 200) {
                if (pageNum > 0) {
                    pageNum--;
                }
                mPullListView.onPullDownRefreshComplete();
                mPullListView.onPullUpRefreshComplete();
            }
        }
    };

    /**
     * Parses the body. On success, page 0 replaces the adapter's array with listData, later pages
     * append each item to the array from getMap(), and then the list is redrawn. The finally block
     * runs on success, on success=false and on bad JSON, so the indicators always stop. hasNext
     * stays false in the last two cases, which turns off further loading.
     */
    private void loginReturn(Object opt) {
        boolean hasNext = false;
        try {
            JSONObject rtn = new JSONObject(opt.toString());
            if (rtn.getBoolean("success")) {
                if (pageNum == 0){
                    huiYiTongZhiAdapter.setMap(rtn.getJSONArray("listData"));
                } else {
                    JSONArray ja = rtn.getJSONArray("listData");
                    for (int i = 0 ; i<rtn.getJSONArray("listData").length();i++){
                        huiYiTongZhiAdapter.getMap().put(ja.getJSONObject(i));
                    }
                }
                huiYiTongZhiAdapter.notifyDataSetChanged();
                hasNext = rtn.getBoolean("hasNext");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            setLastUpdateTime();
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
            mPullListView.setHasMoreData(hasNext);
        }

    }

    @Override
    public void onClick(View v) {
        // Opens the meeting creation screen without awaiting a result, so the list is not reloaded
        // when that screen closes.
        if (v.getId() == R.id.create_huiyi){
            startActivity(new Intent(this, AddHuiYiActivity.class));
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1850: the detail screen has to return result 1850 for the list to
        // reload from page 0.
        if (requestCode == 1850 && resultCode == 1850){
            pageNum = 0;
            refrash("true");
        }
    }
}
