/*
 * Lets the user pick one of their groups and returns that group's contacts to the caller. The
 * group list is loaded the same way as on the main group screen and uses the same adapter. Tapping
 * a row sends a second request, whose reply callBack1 relabels from 200 to 201. mHandler treats
 * 201 as the contacts reply: on success it puts listData as a JSON string under Lianxiren, sets
 * result code 400 and closes, so the caller must check for 400 rather than RESULT_OK.
 */
package com.lk.zh.main.langkunzw;

import android.content.Intent;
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

import com.lk.zh.main.langkunzw.adapter.QunZuAadpter;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.view.LoadingWindow;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QunZuSelectActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    String TAG="QunZuActivity";
    Toolbar toolbar;
    /**
     * List reply: the status and body are posted to mHandler, and a transport failure is posted as
     * 500.
     */
    private okhttp3.Callback callBack=new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg=mHandler.obtainMessage();
            msg.what=response.code();
            msg.obj=response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };

    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Dismissed on every reply, including the contacts reply, which was started without
            // showing the loading window.
            loading.dissmiss();
            switch (msg.what){
                case 200:
                    loginReturn(msg.obj);
                    break;
                case 201:

                    try {
                        JSONObject jb=new JSONObject(msg.obj.toString());
                        if(jb.getBoolean("success")){
                            // Only success=true returns to the caller; a failed or unparsable
                            // reply leaves the screen open with nothing shown.
                            Intent intent=new Intent();
                            intent.putExtra("Lianxiren",jb.getJSONArray("listData").toString());
                            setResult(400,intent);
                            finish();
                        }
                    } catch (JSONException e) {
                    }
                    break;
                case 500:
                    Toast.makeText(QunZuSelectActivity.this,R.string.error_network,Toast.LENGTH_LONG).show();
                    break;
                // Other statuses are shown as the raw number.
                default:
                    Toast.makeText(QunZuSelectActivity.this,msg.what+"",Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    TextView maintitle;
    DataSharedPreferences sharedPreferences;
    LoadingWindow loading;
    ListView listview;
    QunZuAadpter qunZuAadpter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qun_zu_select);
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle=(TextView)this.findViewById(R.id.maintitle);
        maintitle.setText("选择群组");
        sharedPreferences=DataSharedPreferences.getInstance(this);
        loading=new LoadingWindow(this,R.style.loading);
        listview=(ListView)this.findViewById(R.id.listview);
        try {
            // Starts empty, and no placeholder is toggled in this screen, so an empty reply just
            // leaves an empty list.
            qunZuAadpter=new QunZuAadpter(this,new JSONArray());
            listview.setAdapter(qunZuAadpter);
            listview.setOnItemClickListener(this);
            // user must exist before initData(), which reads its TOKEN.
            user=new JSONObject(sharedPreferences.getUser());
            initData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    JSONObject user;
    private void initData() throws JSONException {
        loading.shows(R.string.logining);
        OkHttpUtils.getInstane()
                .httpGet("https://203.0.113.10:30811/app/appgroup/getGroups.do",TAG,callBack,user.getString("TOKEN"));
    }

    /**
     * On success=true replaces the adapter rows with listData; on success=false the list is left
     * as it was.
     */
    private void loginReturn(Object obj) {
        try {
            JSONObject jb=new JSONObject(obj.toString());
            if(jb.getBoolean("success")){
                qunZuAadpter.setJsonArray(jb.getJSONArray("listData"));
                qunZuAadpter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //菜单选项点击方法
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the group list when request code 200 comes back with result 200.
        if(requestCode==200&&resultCode==200){
            try {
                initData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The request carries the tapped row's APPGROUP_ID as a query parameter plus the stored
        // token, and its reply is handled as 201.
        JSONObject jb=(JSONObject)qunZuAadpter.getItem(position);
        try {
            OkHttpUtils.getInstane()
                    .httpGet("https://203.0.113.10:30811/app/appgroup/getCompactGroupContacts.do?APPGROUP_ID="+jb.getString("APPGROUP_ID"), TAG,callBack1, user.getString("TOKEN"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Rewrites 200 to 201 so handleMessage can tell the contacts reply from the list reply; other
     * codes pass through.
     */
    private okhttp3.Callback callBack1=new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg=mHandler.obtainMessage();
            msg.what=response.code()==200?201:response.code();
            msg.obj=response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };
}
