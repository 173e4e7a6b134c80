/*
 * Loads and shows the list of people who have viewed a report, identified by the REPORTID extra.
 * onCreate reads the stored user JSON for its TOKEN and posts one request with the report id.
 * callBack passes the status and body to mHandler. On a 200 reply with success true, the listData
 * array goes into the adapter, which is attached to the list only then. Nothing reloads the data,
 * so the list reflects that single request.
 */
package com.lk.zh.main.langkunzw;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.zh.main.langkunzw.adapter.YuDuAdapter;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浏览过的人
 */

public class YueDuActivity extends AppCompatActivity {
    DataSharedPreferences sharedPreferences;
    /**
     * Stored user record parsed from shared preferences. Only its TOKEN is used.
     */
    JSONObject user;
    String reportId;
    Toolbar toolbar;
    TextView maintitle;

    ListView yuedu_listview;
    YuDuAdapter yuDuAdapter;

    String TAG = "YueDuActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yue_du);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText("浏览过的人");
        yuDuAdapter = new YuDuAdapter(this);
        yuedu_listview = (ListView) findViewById(R.id.yuedu_listview);
        reportId = getIntent().getStringExtra("REPORTID");
        // If the stored user string is not valid JSON or lacks TOKEN, the exception is logged and
        // no request is sent, so the list stays empty.
        try {
            user = new JSONObject(sharedPreferences.getUser());
            HashMap<String, String> map = new HashMap<>();
            map.put("reportId", reportId);
            OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/report/readList.do", map, TAG, callBack, user.getString("TOKEN"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 自定义回调
     */
    private Callback callBack = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // A network failure becomes message 500, which is shown as a network error.
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Forwards the HTTP status code and the body as a string to the handler's thread.
            Message msg = mHandler.obtainMessage();
            msg.what = response.code();
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };

    /**
     * 处理请求结果的Handler
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    try {
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        if (jb.getBoolean("success")) {
                            yuDuAdapter.setMap(jb.getJSONArray("listData"));
                            // The adapter is set only after data arrives, so until then the list
                            // has no adapter.
                            yuedu_listview.setAdapter(yuDuAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // 201 and 202 are ignored without a message.
                case 201:
                case 202:

                    break;
                case 500:
                    Toast.makeText(YueDuActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                    break;
                // Any other status code is shown raw in a toast.
                default:
                    Toast.makeText(YueDuActivity.this, msg.what + "", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
