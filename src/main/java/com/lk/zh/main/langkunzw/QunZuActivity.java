/*
 * Shows the signed-in user's groups in a list, fetched from the server with the stored token, and
 * lets the user open, add or delete a group. Both OkHttp callbacks only pack the status code and
 * body into a Message for mHandler. mHandler hides the loading window and routes by code: 200
 * fills the list, and 201 (a delete reply, relabelled by callBack1) triggers a reload. Coming back
 * from SaveActivity or from the detail screen with result 200 also reloads. The placeholder text
 * and the list view are toggled together, so the placeholder shows only when the adapter is empty.
 */
package com.lk.zh.main.langkunzw;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.zh.main.langkunzw.adapter.QunZuAadpter;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QunZuActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    String TAG="QunZuActivity";
    Toolbar toolbar;
    /**
     * Handles the group-list reply: the body is read to a string here and posted, so parsing and
     * view updates happen in mHandler on the thread that created the activity.
     */
    private okhttp3.Callback callBack=new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // Code 500 stands for any transport failure, so a real HTTP 500 reply gets the same
            // network-error toast.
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

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity. Every
     * reply ends here, and the loading window is dismissed first whatever the code.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            loading.dissmiss();
            switch (msg.what){
                case 200:
                    loginReturn(msg.obj);
                    break;
                // Only delete replies arrive as 201, because callBack1 rewrites their 200. A
                // successful delete reloads the whole list rather than removing one row.
                case 201:

                    try {
                        JSONObject jb=new JSONObject(msg.obj.toString());
                        if(jb.getBoolean("success")){
                            initData();
                        }
                    } catch (JSONException e) {
                    }
                    break;
                case 500:
                    Toast.makeText(QunZuActivity.this,R.string.error_network,Toast.LENGTH_LONG).show();
                    break;
                // Any other status, such as 404, is shown to the user as the bare number.
                default:
                    Toast.makeText(QunZuActivity.this,msg.what+"",Toast.LENGTH_LONG).show();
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
        setContentView(R.layout.activity_qun_zu);
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle=(TextView)this.findViewById(R.id.maintitle);
        maintitle.setText("群组");
        zanwu=(TextView)this.findViewById(R.id.zanwu);
        imageView=(ImageView)toolbar.findViewById(R.id.add_album);
        imageView.setOnClickListener(this);
        sharedPreferences=DataSharedPreferences.getInstance(this);
        loading=new LoadingWindow(this,R.style.loading);
        listview=(ListView)this.findViewById(R.id.listview);
        try {
            qunZuAadpter=new QunZuAadpter(this,new JSONArray());
            listview.setAdapter(qunZuAadpter);
            // The adapter starts with an empty array, so getCount() is 0 here and the placeholder
            // shows until the first reply arrives.
            if(qunZuAadpter.getCount()==0){
                zanwu.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
            }
            listview.setOnItemClickListener(this);
            listview.setOnItemLongClickListener(this);
            // user must be parsed before initData(), which reads its TOKEN; a missing or malformed
            // stored user throws JSONException and skips the first load.
            user=new JSONObject(sharedPreferences.getUser());
            initData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    JSONObject user;
    /**
     * Shows the loading window and starts the list request, whose reply comes back through
     * callBack as code 200. Throws JSONException if user has no TOKEN.
     */
    private void initData() throws JSONException {
        loading.shows(R.string.logining);
        OkHttpUtils.getInstane()
                .httpGet("https://203.0.113.10:30811/app/appgroup/getGroups.do",TAG,callBack,user.getString("TOKEN"));
    }

    ImageView imageView;
    TextView zanwu;
    /**
     * Handles the group-list reply. On success=true it replaces the adapter data with listData and
     * toggles visibility: 3 entries show the list, 0 entries show the placeholder. On
     * success=false the current rows stay untouched.
     */
    private void loginReturn(Object obj) {
        try {
            JSONObject jb=new JSONObject(obj.toString());
            if(jb.getBoolean("success")){
                qunZuAadpter.setJsonArray(jb.getJSONArray("listData"));
                qunZuAadpter.notifyDataSetChanged();
                if(qunZuAadpter.getCount()>0){
                    zanwu.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                }else{
                    zanwu.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                }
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_album:
                // Request code 200 pairs with onActivityResult below, which reloads only when the
                // add screen also returns result 200.
                startActivityForResult(new Intent(this,SaveActivity.class),200);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
        JSONObject jb=(JSONObject)qunZuAadpter.getItem(position);
        Intent intent=new Intent(this,QunZuXiangXIActivity.class);
        // The whole group object is passed as a JSON string under the APPGROUP_ID key. The detail
        // screen parses it and returns result 200 after an edit, which triggers a reload here.
        intent.putExtra("APPGROUP_ID",jb.toString());
        startActivityForResult(intent,200);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        //view 为PopupMenu 的anchor
        DialogTools.showGroupPopupMenu(view, this, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId()==R.id.publics){
                    delete(position);
                }
                return false;
            }
        });
        // Returning true consumes the long press, so onItemClick does not also open the detail
        // screen.
        return true;
    }
    AlertDialog alertDialog;
    /**
     * Asks for confirmation before deleting the group at position. The row is read now, so the
     * request uses the group that was long-pressed.
     */
    private void delete(final int position) {
        final JSONObject jb=(JSONObject)qunZuAadpter.getItem(position);
        alertDialog=DialogTools.viewTitleDelete(this,R.layout.dialog_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch ((v.getId())){
                    // delbtn sends nothing; both buttons fall through to dismiss the dialog.
                    case R.id.delbtn:
                        break;
                    case R.id.qurtn:
                        try {
                            loading.shows(R.string.logining);
                            // The reply goes to callBack1, not callBack, so handleMessage can tell
                            // a delete from a list load.
                            OkHttpUtils.getInstane()
                                    .httpGet("https://203.0.113.10:30811/app/appgroup/deleteGroup.do?APPGROUP_ID="+jb.getString("APPGROUP_ID"),TAG,callBack1,user.getString("TOKEN"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // alertDialog is assigned before show(), so it is already set when any button can
                // be clicked.
                alertDialog.dismiss();
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        alertDialog.show();
    }
    /**
     * Works like callBack but rewrites status 200 to 201. Other codes pass through unchanged, so a
     * 403, for example, still reaches the default toast.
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
