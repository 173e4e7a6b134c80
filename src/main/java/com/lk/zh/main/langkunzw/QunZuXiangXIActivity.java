/*
 * Shows the members of one group and offers two actions: editing the group and starting a group
 * chat with its members. onCreate parses the group object passed by the list screen, keeps its
 * APPGROUP_ID and GROUP_NAME, and requests the group's contacts. mHandler loads those contacts
 * into the adapter on status 200. The edit action goes to EditActivity with code 300; when that
 * returns 300, this screen reports result 200, which the group list uses to reload. The chat
 * action builds a team from the members' CONTACTS_ID values.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.zh.main.langkunzw.Nim.team.TeamCreateHelper;
import com.lk.zh.main.langkunzw.adapter.QunZuXxAadpter;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.view.LoadingWindow;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QunZuXiangXIActivity extends AppCompatActivity implements View.OnClickListener {

    String TAG="QunZuXiangXIActivity";
    /**
     * Contacts reply: the body is read here and posted with its status, and transport failures
     * become 500.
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
            // The loading window is dismissed on every reply before the code is checked.
            loading.dissmiss();
            switch (msg.what){
                case 200:
                    loginReturn(msg.obj);
                    break;
                case 500:
                    Toast.makeText(QunZuXiangXIActivity.this,R.string.error_network,Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(QunZuXiangXIActivity.this,msg.what+"",Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    Toolbar toolbar;
    TextView maintitle;
    TextView bianji;
    TextView qunliao;
    DataSharedPreferences sharedPreferences;
    LoadingWindow loading;
    ListView listview;
    JSONObject qunzu;
    QunZuXxAadpter qunZuXxAadpter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qun_zu_xiang_xi);
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        maintitle = (TextView) this.findViewById(R.id.maintitle);
        Intent intent=getIntent();
        try {
            // The extra named APPGROUP_ID holds the whole group JSON, not just the id, and both
            // fields are read from it. If parsing fails, the title stays unset and both fields
            // remain null.
            qunzu=new JSONObject(intent.getStringExtra("APPGROUP_ID"));
            APPGROUP_ID=qunzu.getString("APPGROUP_ID");
            GROUP_NAME=qunzu.getString("GROUP_NAME");
            toolbar.setTitle("");
            maintitle.setText(GROUP_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        loading = new LoadingWindow(this, R.style.loading);
        bianji=(TextView)toolbar.findViewById(R.id.bianji);
        bianji.setOnClickListener(this);
        qunliao=(TextView)toolbar.findViewById(R.id.qunliao);
        qunliao.setOnClickListener(this);
        listview = (ListView) this.findViewById(R.id.listview);
            qunZuXxAadpter = new QunZuXxAadpter(this);
        listview.setAdapter(qunZuXxAadpter);
        try {
            // user must be parsed before initData(), which reads its TOKEN.
            user = new JSONObject(sharedPreferences.getUser());
            initData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    JSONObject user;
    String  APPGROUP_ID,GROUP_NAME;
    /**
     * Requests the group's contacts by APPGROUP_ID with the stored token; the reply returns
     * through callBack as 200.
     */
    private void initData() throws JSONException {
        loading.shows(R.string.logining);
        OkHttpUtils.getInstane()
                .httpGet("https://203.0.113.10:30811/app/appgroup/getCompactGroupContacts.do?APPGROUP_ID="+APPGROUP_ID,TAG,callBack,user.getString("TOKEN"));
    }
    /**
     * On success=true replaces the adapter rows with listData; both toolbar actions later read
     * this same array back.
     */
    private void loginReturn(Object obj) {
        try {
            JSONObject jb = new JSONObject(obj.toString());
            if (jb.getBoolean("success")) {
                qunZuXxAadpter.setJsonArray(jb.getJSONArray("listData"));
                qunZuXxAadpter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bianji:
                Intent intent=new Intent(this,EditActivity.class);
                // Passes the current member list and the group object as JSON strings, so
                // EditActivity starts from what is shown here.
                intent.putExtra("listData",qunZuXxAadpter.getJsonArray().toString());
                intent.putExtra("qunzu",qunzu.toString());
                startActivityForResult(intent,300);
                break;
            case R.id.qunliao:
                JSONArray ja=qunZuXxAadpter.getJsonArray();
                ArrayList<String> selected = new ArrayList<>();
                // A member without CONTACTS_ID is logged and skipped, so selected can be shorter
                // than the list: 5 rows with one missing the key give 4 ids.
                for (int i=0;i<ja.length();i++) {
                    try {
                        selected.add(ja.getJSONObject(i).getString("CONTACTS_ID"));
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                // No chat is created for an empty list, which is also the case before the contacts
                // reply arrives.
                if(selected.size()==0){return;}
                // The team takes the group's name, and this screen closes on success.
                TeamCreateHelper.createNormalTeam(this, GROUP_NAME, selected, true, new RequestCallback<CreateTeamResult>() {
                    @Override
                    public void onSuccess(CreateTeamResult param) {
                        finish();
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the edit finishes with result 300, this screen passes 200 up so the group list
        // reloads, then closes.
        if(requestCode==300&&resultCode==300){
            setResult(200);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
