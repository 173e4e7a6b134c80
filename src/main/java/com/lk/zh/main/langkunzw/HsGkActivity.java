/*
 * Shows a server-provided directory tree as a drill-down list. The root's children are fetched
 * once; tapping an expandable node saves the current level in parents and shows that node's
 * children, and Back or Up restores one level. Nodes flagged isYzw open WebActivity with the
 * node's id, name and the token. Server replies reach the main thread through mHandler, switched
 * on HTTP status.
 */
package com.lk.zh.main.langkunzw;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.lk.zh.main.langkunzw.adapter.HsGkAdapter;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HsGkActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    Toolbar toolbar;
    TextView maintitle;
    ListView listview;
    HsGkAdapter hsGkAdapter;
    JSONObject jb;
    AlertDialog alertDialog;
    LoadingWindow loading;
    /**
     * Taken from the launching intent and sent with the request and on to WebActivity.
     */
    String token;
    String TAG = "HsGkActivity";
    String parentId = "1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_gk);
        loading = new LoadingWindow(this,R.style.loading);
        token = getIntent().getStringExtra("token");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText("松山概况");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listview = (ListView) findViewById(R.id.listview);
        initData();
    }
    //初始化数据
    private void initData() {
        listview.setDivider(new ColorDrawable(getResources().getColor(R.color.colorGray2)));
        listview.setDividerHeight(1);
        hsGkAdapter = new HsGkAdapter(this);
        listview.setAdapter(hsGkAdapter);
        listview.setOnItemClickListener(this);
        // The reply is handled by mHandler, which fills the top level.
        OkHttpUtils.getInstane().httpGet("https://203.0.113.10:30811/app/appHsgk/getMulu.do",TAG,callBack,token);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            // index always equals parents.size(): each drill-down adds one level and increments
            // index, and each back step decrements it and removes the last entry. After two
            // drill-downs, index 2 and parents holds root and level 1; Up then shows level 1.
            if(index>0){
                index--;
                JSONArray ja = parents.remove(index);
                // An empty saved level is still removed but not shown.
                if(ja.length()>0){
                    hsGkAdapter.setMap(ja);
                    hsGkAdapter.notifyDataSetChanged();
                }
            }else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key so the activity stays open while a level is left to
            // restore; at the top level it finishes instead.
            if(index>0){
                index--;
                JSONArray ja = parents.remove(index);
                if(ja.length()>0){
                    hsGkAdapter.setMap(ja);
                    hsGkAdapter.notifyDataSetChanged();
                }
                return true;
            }else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Current depth in the tree; 0 is the top level loaded from the server.
     */
    int index = 0;
    //每一级打开前的目录，返回时逐级恢复
    private java.util.ArrayList<JSONArray> parents = new java.util.ArrayList<>();
    //访问回调函数
    private okhttp3.Callback callBack = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // A transport failure is reported as status 500.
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
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 200:
                    try {
                        jb = new JSONObject(msg.obj.toString());
                        if(jb.getBoolean("success")){
                            // The top level shown is the children of the first node in data.tree.
                            JSONArray ja = jb.getJSONObject("data").getJSONArray("tree").getJSONObject(0).getJSONArray("children");
                            hsGkAdapter.setMap(ja);
                            hsGkAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                case 201:
                    break;
                case  301:
                     // The dialog's key listener returns false, so keys pressed while it shows are
                     // handled as usual.
                     alertDialog = DialogTools.LoginAgain(HsGkActivity.this, new DialogInterface.OnKeyListener() {
                         @Override
                         public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                             return false;
                         }
                     });
                     alertDialog.show();
                    break;
                case 307:
                    // Status 307 shows a network-error toast.
                    ToastUtils.show("网络异常");
                    break;
                case 500 :
                    Toast.makeText(HsGkActivity.this,R.string.error_network,Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(HsGkActivity.this,msg.what+"",Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shadows the field jb; only the tapped row's node is read here.
        JSONObject jb = (JSONObject) hsGkAdapter.getItem(position);
        try {
            // Only nodes with isGjd 0 and a non-empty children array open a new level.
            if(jb.getInt("isGjd")==0){
                JSONArray ja = jb.getJSONArray("children");
                if(ja.length()>0){
                    index++;
                    // Saves the level being left so Back can restore it.
                    parents.add(hsGkAdapter.getMap());
                    hsGkAdapter.setMap(ja);
                    hsGkAdapter.notifyDataSetChanged();
                }
            }
            // Checked separately from expansion, so one node can both open a level and open a web
            // page.
            if(1==jb.getInt("isYzw")){
                Intent intent = new Intent();
                intent.setClass(this,WebActivity.class);
                intent.putExtra("mlid",jb.getString("id"));
                intent.putExtra("token",token);
                intent.putExtra("title",jb.getString("name"));
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
