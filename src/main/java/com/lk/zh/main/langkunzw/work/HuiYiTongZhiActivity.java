/*
 * Shows a paged list of meeting notices with pull-down refresh and scroll-to-load-more, plus a
 * toolbar button that opens a screen to create one. refrash posts the current pageNum with isNew
 * set, and the OkHttp callback passes the status and body to mHandler. On 200, loginReturn
 * replaces or extends the adapter's JSON array and resets the stored unread count from first-page
 * responses. Opening an unread notice marks it read and lowers that count by one. When the create
 * screen returns result 1850, the first page reloads.
 */
package com.lk.zh.main.langkunzw.work;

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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.adapter.HuiYiTongZhiAdapter;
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

public class HuiYiTongZhiActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    Toolbar toolbar;
    private PullToRefreshListView mPullListView;
    ListView listview;
    AlertDialog alertDialog;
    HuiYiTongZhiAdapter huiYiTongZhiAdapter;
    String TAG = "HuiYiTongZhiActivity";
    DataSharedPreferences sharedPreferences;
    TextView maintitle;
    /**
     * May run off the main thread, so it only reads the body and posts the HTTP status and text to
     * mHandler. Transport failures post 500.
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
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };
    HashMap<String, String> param;
    String TOKEN;
    JSONObject user;
    /**
     * 页数
     */
    int pageNum = 0;

    /**
     * Unlike the other list screen, this handler never dismisses a loading dialog; refresh
     * indicators are stopped per status, as the block after the switch shows.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:// 回传成功
                    loginReturn(msg.obj.toString());
                    break;
                case 201:
                    break;
                case 301:
                    // A 301 shows a login-again dialog. Its key listener returns false, so key
                    // events are not consumed by it.
                    alertDialog = DialogTools.LoginAgain(HuiYiTongZhiActivity.this, new DialogInterface.OnKeyListener() {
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
                    Toast.makeText(HuiYiTongZhiActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                    setLastUpdateTime();
                    mPullListView.onPullDownRefreshComplete();
                    mPullListView.onPullUpRefreshComplete();
                    mPullListView.setHasMoreData(false);
                    break;
                default:
                    Toast.makeText(HuiYiTongZhiActivity.this, "" + msg.what, Toast.LENGTH_LONG).show();
                    break;
            }
            // Status 200 stops the indicators in loginReturn's finally, and 500 stops them in its
            // own case, so only the other codes need stopping here.
            if (msg.what != 200 && msg.what != 500) {
                mPullListView.onPullDownRefreshComplete();
                mPullListView.onPullUpRefreshComplete();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hui_yi_tong_zhi);
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText("会议通知");
        sharedPreferences = DataSharedPreferences.getInstance(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        toolbar.findViewById(R.id.create_huiyi).setOnClickListener(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            // initView runs first because response handling touches mPullListView. The first
            // refrash sits in the same try, so if the user JSON or TOKEN is missing, no request is
            // sent.
            initView();
            user = new JSONObject(sharedPreferences.getUser());
            TOKEN=user.getString("TOKEN");
            refrash("true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setLastUpdateTime() {
        String text = Tools.getSimpleTime(new Date(), "HH:mm:ss");
        mPullListView.setLastUpdatedLabel(text);
    }

    private void initView() {
        mPullListView=(PullToRefreshListView) findViewById(R.id.listview);

        mPullListView.setPullLoadEnabled(false);
        // More rows load when the list is scrolled to its end, not by a pull-up gesture.
        mPullListView.setScrollLoadEnabled(true);

        listview = mPullListView.getRefreshableView();
        listview.setDivider(new ColorDrawable(Color.GRAY));// 设置分隔线
        listview.setDividerHeight(1);// 设置分隔线的高度
        huiYiTongZhiAdapter = new HuiYiTongZhiAdapter(this);
        listview.setAdapter(huiYiTongZhiAdapter);
        listview.setOnItemClickListener(this);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            // 刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads page 0, which loginReturn treats as a full replace.
                pageNum = 0;
                refrash("true");
            }

            // 加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Moves to the next page. For example, page 0 then page 1, whose rows are
                // appended.
                pageNum++;
                refrash("false");
            }
        });
        setLastUpdateTime();
        // Scroll loading starts on before any response, until loginReturn sets it from the
        // server's hasNext.
        mPullListView.setHasMoreData(true);
    }

    public void refrash(String isrun) {
        param = new HashMap<String, String>();
        param.put("refresh", isrun);
        param.put("pageNum", pageNum + "");
        // isNew is sent as "true" with every request, whichever page is asked for.
        param.put("isNew","true");
        OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/meet/list.do", param, TAG, callback, TOKEN);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final JSONObject jb = (JSONObject) huiYiTongZhiAdapter.getItem(position);
        Intent intent = new Intent();
        intent.setClass(this, HuiYiXqActivity.class);
        try {
            // MEETINGID is read first; if it or READSTATUS is missing, the exception skips
            // starting the detail.
            intent.putExtra("MEETINGID", jb.getString("MEETINGID"));
            if (jb.getInt("READSTATUS") == 0) {
                jb.put("READSTATUS", 1);
                huiYiTongZhiAdapter.notifyDataSetChanged();
                // Lowers the stored unread count by one, for example 5 to 4. The detail is started
                // without a request code, so nothing reloads on return.
                sharedPreferences.addHuiYi(sharedPreferences.getHuiYi() - 1);
            }
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a 200 body. Page 0 replaces the adapter data and later pages append to it, and the
     * server's hasNext sets whether scroll loading stays on.
     */
    private void loginReturn(Object opt) {
        boolean hasNext = false;
        try {
            JSONObject rtn = new JSONObject(opt.toString());
            // The unread count comes only from first-page responses. A missing data or noReadCount
            // throws, skipping the list update, and finally then leaves hasMoreData false.
            if (pageNum == 0) {
                int noRead = rtn.getJSONObject("data").getInt("noReadCount");
                sharedPreferences.addHuiYi(noRead);
            }
            if (rtn.getBoolean("success")) {
                if (pageNum == 0) {
                    huiYiTongZhiAdapter.setMap(rtn.getJSONArray("listData"));
                    huiYiTongZhiAdapter.notifyDataSetChanged();
                } else {
                    JSONArray ja = rtn.getJSONArray("listData");
                    // Appends each row of a later page. For example, 10 shown rows plus 10 new
                    // rows gives 20.
                    for (int i = 0; i < ja.length(); i++) {
                        huiYiTongZhiAdapter.getMap().put(ja.getJSONObject(i));
                    }
                    huiYiTongZhiAdapter.notifyDataSetChanged();
                }
                hasNext = rtn.getBoolean("hasNext");
            } else {
                hasNext = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a parse error, so the refresh indicators always stop.
            setLastUpdateTime();
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
            mPullListView.setHasMoreData(hasNext);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_huiyi) {
            // 新建 会议
            Intent intent = new Intent(this, AddHuiYiActivity.class);
            // Request code 1850 is matched in onActivityResult to trigger a reload.
            startActivityForResult(intent, 1850);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when both the request and the result code are 1850; any other return leaves
        // the list as it is.
        if(requestCode==1850&&resultCode==1850) {
            pageNum=0;
            refrash("true");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Sets result 1950 and finishes.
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
