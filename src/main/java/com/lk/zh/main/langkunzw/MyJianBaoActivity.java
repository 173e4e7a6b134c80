/*
 * Shows the reports the signed-in user has published as a paged pull-to-refresh list loaded by
 * POST. refrash sends the refresh flag and pageNum together with the token from the launching
 * intent. callBack forwards the HTTP status and body text to mHandler, which fills or extends the
 * JianBaoAdapter list on 200 and otherwise rolls the page back. A return with result and request
 * code 1750 reloads from page 0.
 */
package com.lk.zh.main.langkunzw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.zh.main.langkunzw.adapter.JianBaoAdapter;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshBase;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshListView;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJianBaoActivity extends AppCompatActivity {
    private PullToRefreshListView mPullListView;
    JianBaoAdapter jianBaoAdapter;
    Toolbar toolbar;
    TextView maintitle;
    DataSharedPreferences sharedPreferences;
    ListView listview;
    String TAG = "MyJianBaoActivity";
    String token;
    HashMap<String, String> param;
    /**
     * Passed to the adapter along with the preferences and token.
     */
    String myJianbao = "myJianbao";
    int pageNum = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_jian_bao);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText("我发布的汇报");
        // getStringExtra gives null when the caller sets no token, and that null is what refrash
        // and the adapter then receive.
        token = getIntent().getStringExtra("token");
        initView();
        // initData needs mPullListView from initView, and it fires the first page 0 request
        // itself.
        initData();
    }

    private void initView() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.listview);
    }

    private void initData() {

        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        listview = mPullListView.getRefreshableView();

        jianBaoAdapter = new JianBaoAdapter(this,sharedPreferences,myJianbao,token);
        listview.setAdapter(jianBaoAdapter);

        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 0;
                refrash("true");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Moves to the next page before asking; a non-200 reply moves it back, so 1 goes
                // to 2 and returns to 1.
                pageNum++;
                refrash("false");
            }
        });
        setLastUpdateTime();
        // Further loading stays off until the first reply's hasNext turns it on.
        mPullListView.setHasMoreData(false);
        refrash("true");
    }
    private void refrash(String isrun){
        param = new HashMap<>();
        param.put("refresh",isrun);
        param.put("pageNum",pageNum + "");
        OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/report/mylist.do",param,TAG,callBack,token);
    }
    /**
     * Runs off the UI thread, so it only hands the status and body text to mHandler. A transport
     * failure is sent as 500, the same code as an HTTP 500 reply, so both show the network-error
     * toast.
     */
    private okhttp3.Callback callBack = new okhttp3.Callback() {
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            msg.what = response.code();
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }
    };
    private void setLastUpdateTime() {
        mPullListView.setLastUpdatedLabel(Tools.getSimpleTime(new Date(), "HH:mm:ss"));
    }
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            JSONObject jb;
            switch (msg.what) {
                case 200:
                    // Stays false if success is false or the JSON is bad, so the finally block
                    // disables further loading in those cases.
                    boolean hasNext = false;
                    try {
                        jb = new JSONObject(msg.obj.toString());
                        if (jb.getBoolean("success")) {
                            // Page 0 replaces the adapter's array; later pages append each
                            // listData object to the array that getMap() returns.
                            if (pageNum == 0) {
                                jianBaoAdapter.setMap(jb.getJSONArray("listData"));
                                jianBaoAdapter.notifyDataSetChanged();
                            } else {
                                JSONArray ja = jb.getJSONArray("listData");
                                for (int i = 0 ; i<jb.getJSONArray("listData").length();i++){
                                    jianBaoAdapter.getMap().put(ja.getJSONObject(i));
                                }
                                jianBaoAdapter.notifyDataSetChanged();
                            }
                            hasNext = jb.getBoolean("hasNext");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        mPullListView.onPullDownRefreshComplete();
                        mPullListView.onPullUpRefreshComplete();
                        mPullListView.setHasMoreData(hasNext);
                    }
                    break;
                // 201 shows nothing but, like every non-200 code, still reaches the rollback
                // below.
                case 201:
                    break;
                case 500:
                    Toast.makeText(MyJianBaoActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(MyJianBaoActivity.this, "" + msg.what, Toast.LENGTH_LONG).show();
            }
            // Undoes the pull-up page step without going below 0 and stops both indicators.
            if (msg.what != 200) {
                if (pageNum > 0) {
                    pageNum--;
                }
                mPullListView.onPullDownRefreshComplete();
                mPullListView.onPullUpRefreshComplete();
            }
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 0 only when both the request code and the result code are 1750.
        if (resultCode == 1750 && requestCode == 1750){
            pageNum = 0;
            refrash("true");
        }

    }
}
