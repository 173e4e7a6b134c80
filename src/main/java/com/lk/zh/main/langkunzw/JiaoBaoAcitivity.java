/*
 * Lists work reports page by page in a pull-to-refresh list and opens the detail screen on tap.
 * refrash posts the current pageNum with a refresh flag. The single callback forwards the HTTP
 * code and body to mHandler, which replaces the adapter's array on page 0 and appends to it on
 * later pages. The handler then ends both refresh indicators and sets the has-more flag from
 * hasNext. pageNum is shared state: pull-down and a 1750 result reset it to 0, and scrolling to
 * the end increments it.
 */
package com.lk.zh.main.langkunzw;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.zh.main.langkunzw.adapter.JianBaoAdapter;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.view.DialogTools;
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

/**
 * 工作汇报列表：发给我的、我审核的和我发布的汇报
 */
public class JiaoBaoAcitivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    Toolbar toolbar;
    TextView maintitle;
    private PullToRefreshListView mPullListView;
    ListView listview;
    JianBaoAdapter jianBaoAdapter;
    DataSharedPreferences sharedPreferences;
    AlertDialog alertDialog;
    String TAG = "JiaoBaoAcitivity";
    String TOKEN;
    JSONObject user;
    /**
     * Replaced on every request.
     */
    HashMap<String, String> param;
    /**
     * 页数
     */
    int pageNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiao_bao);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.add_jianbao).setOnClickListener(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText("工作汇报");
        try {
            user = new JSONObject(sharedPreferences.getUser());
            TOKEN = user.getString("TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initView();
        refrash("true");
    }

    private void initView() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.listview);
        // The pull-up gesture is off; more pages load by scrolling to the bottom instead.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        listview = mPullListView.getRefreshableView();
        jianBaoAdapter = new JianBaoAdapter(this, sharedPreferences, "jianbao", TOKEN);
        listview.setAdapter(jianBaoAdapter);
        listview.setOnItemClickListener(this);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            // 刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 0;
                // The reset must come before refrash so the handler replaces the list rather than
                // appending.
                refrash("true");
            }

            // 加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request; for example, the second page is requested with
                // pageNum 1.
                pageNum++;
                refrash("false");
            }
        });
        setLastUpdateTime();
        // No more-data loading until the first response reports hasNext.
        mPullListView.setHasMoreData(false);
    }

    private void setLastUpdateTime() {
        // The label shows the local time of the last response as HH:mm:ss.
        mPullListView.setLastUpdatedLabel(Tools.getSimpleTime(new Date(), "HH:mm:ss"));
    }

    private void refrash(String isrun) {
        param = new HashMap<>();
        // The flag is "true" for a reload from page 0 and "false" when loading more.
        param.put("refresh", isrun);
        param.put("pageNum", pageNum + "");
        OkHttpUtils.getInstane().httpPost(Tools.FIND_JIANBAO, param, TAG, callBack, TOKEN);
    }

    private okhttp3.Callback callBack = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            msg.what = response.code();
            // The body is read on the OkHttp thread; the handler works only with the text.
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    // Stays false if parsing fails or success is false, which stops further
                    // paging.
                    boolean hasNext = false;
                    try {
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        if (jb.getBoolean("success")) {
                            // Page 0 replaces the whole array. Later pages put each item onto the
                            // adapter's existing JSONArray, so 10 rows plus a second page of 10
                            // gives 20.
                            if (pageNum == 0) {
                                jianBaoAdapter.setMap(jb.getJSONArray("listData"));
                                jianBaoAdapter.notifyDataSetChanged();
                            } else {
                                JSONArray ja = jb.getJSONArray("listData");
                                for (int i = 0; i < ja.length(); i++) {
                                    jianBaoAdapter.getMap().put(ja.getJSONObject(i));
                                }
                                jianBaoAdapter.notifyDataSetChanged();
                            }
                            hasNext = jb.getBoolean("hasNext");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        setLastUpdateTime();
                        mPullListView.onPullDownRefreshComplete();
                        mPullListView.onPullUpRefreshComplete();
                        mPullListView.setHasMoreData(hasNext);
                    }
                    break;
                case 301:
                    alertDialog = DialogTools.LoginAgain(JiaoBaoAcitivity.this, new DialogInterface.OnKeyListener() {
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
                    Toast.makeText(JiaoBaoAcitivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                    // A network failure ends both spinners and disables further loading.
                    mPullListView.onPullDownRefreshComplete();
                    mPullListView.onPullUpRefreshComplete();
                    mPullListView.setHasMoreData(false);
                    break;
                default:
                    Toast.makeText(JiaoBaoAcitivity.this, "" + msg.what, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is the JSON object itself, so changes made to it show in the row after
        // notify.
        JSONObject jb = (JSONObject) jianBaoAdapter.getItem(position);
        Intent intent = new Intent(this, JianBaoXqActivity.class);
        try {
            intent.putExtra("REPORTID", jb.getString("REPORTID"));
            intent.putExtra("REVIEW", jb.getString("REVIEW"));
            //未读的打开后减少气泡数
            if (jb.getInt("READSTATUS") == 0) {
                jb.put("READSTATUS", 1);
                jianBaoAdapter.notifyDataSetChanged();
                sharedPreferences.addJianBao(sharedPreferences.getJianBao() - 1);
            }
            // A missing REPORTID, REVIEW or READSTATUS throws before this line, so nothing opens.
            startActivityForResult(intent, 1750);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_jianbao) {
            //发布汇报
            startActivityForResult(new Intent(this, AddJianBaoActivity.class), 1750);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 0 when a child screen returns 1750, e.g. after an edit, a review or a
        // new report.
        if (requestCode == 1750 && resultCode == 1750) {
            pageNum = 0;
            refrash("true");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // 1950 is the result this screen reports on both home and back.
            setResult(1950);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1950);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
