/*
 * Shows a three-column grid of eight supervision categories and opens a list screen for the tapped
 * one, passing along the session token and an organization code fetched from the server when the
 * screen starts. OkHttp callbacks run off the main thread, so every response is forwarded as a
 * status code plus body string to mHandler, which parses it on the main thread. The badge count on
 * the grid is read from DataSharedPreferences. It is re-requested and redrawn when a
 * MainActivity.BROADCAST_ACTION broadcast arrives, or when the first tile's screen returns with
 * result 1950. The receiver is registered in initData and unregistered in onDestroy.
 */
package com.lk.zh.main.langkunzw;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.lk.zh.main.langkunzw.adapter.RecyclerGridAdapter;
import com.lk.zh.main.langkunzw.adapter.RecyclerItemClickListener;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.work.DuBanActivity;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:督查考核页面
 */

public class SupervisionAssessmentActivity extends BaseActivity {
    private Toolbar toolbar;
    private RecyclerView rv_list;
    /**
     * Passed as the tag argument to both OkHttpUtils requests.
     */
    String TAG=SupervisionAssessmentActivity.class.getSimpleName();
    private String token;
    private DataSharedPreferences sharedPreferences;
    /**
     * Parallel to imgdata: index i gives the label and the icon of grid cell i, and the same index
     * is the position switched on in onItemClick, so reordering one array means reordering the
     * other and the switch.
     */
    private  String[] data={"督查通报","专项督办","领导专项批示件","领导签批文件","会议议定事项","年度考核","领导调研交办事项","文件下发"};
    private  int[] imgdata={R.mipmap.icon_dctb, R.mipmap.icon_zxdb, R.mipmap.icon_ldjb, R.mipmap.icon_ldqp, R.mipmap.icon_hygz, R.mipmap.icon_ndgz, R.mipmap.icon_dyxc, R.mipmap.icon_wjxa};
    /**
     * Starts empty so the 500 branch can tell whether a code was ever loaded; a tile tapped before
     * the response arrives forwards whatever value is current, possibly the empty string.
     */
    private String INSPECTION_ORG_CODES = "";//督查机构代码

    /**
     * 获取督查机构代码接口的回调处理
     */
    private Callback callBack=new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg=mHandler.obtainMessage();
            msg.what=response.code();
            // The body is read here on the callback thread and only the resulting string crosses
            // to the handler.
            msg.obj=response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };
    /**
     * Last count parsed from the count response; the grid does not read this field but the value
     * stored through addDuBan.
     */
    int DUBAN=0;//督办件的泡泡数量
    @Override
    protected int intiLayout() {
        return R.layout.activity_supervision_assessment;
    }
    @Override
    protected void initView() {
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        rv_list= (RecyclerView) findViewById(R.id.rv_list);
        sharedPreferences=DataSharedPreferences.getInstance(this);
    }

    @Override
    protected void initData() {
        // Sent with both requests here and forwarded to SupervisionListActivity.
        token=getIntent().getStringExtra("token");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        settingRecyclerView();
        // Asynchronous: INSPECTION_ORG_CODES is only filled later, when mHandler gets the 200
        // message.
        requestNet();//获取督查机构代码
        /**
         * 注册泡泡请求接收器
         */
        IntentFilter filter=new IntentFilter();
        filter.addAction(MainActivity.BROADCAST_ACTION);
        // Registered on the application context, so the unregister in onDestroy must go through
        // that same context or Android throws IllegalArgumentException.
        getApplicationContext().registerReceiver(QiPaoReceiver,filter);
    }

    /**
     * 九宫格选项选择
     */
    private void settingRecyclerView(){
       GridLayoutManager manger=new GridLayoutManager(this,3);
        rv_list.setLayoutManager(manger);
        // The badge starts from the stored count, so the grid shows the last saved value before
        // any count request completes.
        int ducha=sharedPreferences.getDuBan();
        RecyclerGridAdapter gridAdapter=new RecyclerGridAdapter(this,data,imgdata,ducha+"");
        rv_list.setAdapter(gridAdapter);
        // Position 0 opens DuBanActivity for a result with request code 1950, checked in
        // onActivityResult. Positions 1 to 6 open SupervisionListActivity with mark "2", a
        // classification id and a title. Position 7 opens it with mark "1".
        rv_list.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent;
                        switch (position){
                            case 0:
                                //督查通报
                                intent=new Intent();
                                intent.setClass(SupervisionAssessmentActivity.this, DuBanActivity.class);
                                startActivityForResult(intent,1950);
                                break;
                            case 1:
                                intent=new Intent();
                                intent.setClass(SupervisionAssessmentActivity.this, SupervisionListActivity.class);
                                intent.putExtra("INSPECTION_ORG_CODES",INSPECTION_ORG_CODES);
                                intent.putExtra("token",token);
                                intent.putExtra("mark","2");
                                intent.putExtra("dictionaries_ID","7085dbccfa82433b955c4df6b76e5900");
                                intent.putExtra("title","专项督办");
                                startActivity(intent);
                                break;
                            case 2:
                                intent=new Intent();
                                intent.setClass(SupervisionAssessmentActivity.this, SupervisionListActivity.class);
                                intent.putExtra("INSPECTION_ORG_CODES",INSPECTION_ORG_CODES);
                                intent.putExtra("token",token);
                                intent.putExtra("mark","2");
                                intent.putExtra("dictionaries_ID","2a7092e738214710aa4612a277919a3b");
                                intent.putExtra("title","领导专项批示件");
                                startActivity(intent);
                                break;
                            case 3:
                                intent=new Intent();
                                intent.setClass(SupervisionAssessmentActivity.this, SupervisionListActivity.class);
                                intent.putExtra("INSPECTION_ORG_CODES",INSPECTION_ORG_CODES);
                                intent.putExtra("token",token);
                                intent.putExtra("mark","2");
                                intent.putExtra("dictionaries_ID","457a45e38cd14c4e97d73f363aab0b6a");
                                intent.putExtra("title","领导签批文件");
                                startActivity(intent);
                                break;
                            case 4:
                                intent=new Intent();
                                intent.setClass(SupervisionAssessmentActivity.this, SupervisionListActivity.class);
                                intent.putExtra("INSPECTION_ORG_CODES",INSPECTION_ORG_CODES);
                                intent.putExtra("token",token);
                                intent.putExtra("mark","2");
                                intent.putExtra("dictionaries_ID","8bb723f6c77840c498fe1c96ac038ef9");
                                intent.putExtra("title","会议议定事项");
                                startActivity(intent);
                                break;
                            case 5:
                                intent=new Intent();
                                intent.setClass(SupervisionAssessmentActivity.this, SupervisionListActivity.class);
                                intent.putExtra("INSPECTION_ORG_CODES",INSPECTION_ORG_CODES);
                                intent.putExtra("token",token);
                                intent.putExtra("mark","2");
                                intent.putExtra("dictionaries_ID","9eb2964acdc74a41bc6ab946f48b2b24");
                                intent.putExtra("title","年度考核");
                                startActivity(intent);
                                break;
                            case 6:
                                intent=new Intent();
                                intent.setClass(SupervisionAssessmentActivity.this, SupervisionListActivity.class);
                                intent.putExtra("INSPECTION_ORG_CODES",INSPECTION_ORG_CODES);
                                intent.putExtra("token",token);
                                intent.putExtra("mark","2");
                                intent.putExtra("dictionaries_ID","d149cbae83e64d5a8a6e6911647cbd6a");
                                intent.putExtra("title","领导调研交办事项");
                                startActivity(intent);
                                break;
                            case 7:
                                intent=new Intent();
                                intent.setClass(SupervisionAssessmentActivity.this, SupervisionListActivity.class);
                                intent.putExtra("INSPECTION_ORG_CODES",INSPECTION_ORG_CODES);
                                intent.putExtra("token",token);
                                intent.putExtra("dictionaries_ID","7085dbccfa82433b955c4df6b76e5900");
                                // Mark "1" makes SupervisionListActivity post to the file-list
                                // endpoint instead of the task list.
                                intent.putExtra("mark","1");
                                intent.putExtra("title","文件下发");
                                startActivity(intent);
                                break;
                        }
                    }
                })

        );
    }

    /**
     * 请求督查机构代码
     */
    private void requestNet(){
        // GET carrying the token; the response goes through callBack into mHandler.
        OkHttpUtils.getInstane().httpGet("https://203.0.113.10:30811/app/appcontacts/getOrgCodes.do",TAG,callBack,token);
    }
    /**
     * Expects a body with a "data" object holding an INSPECTION_ORG_CODES string; if the JSON is
     * malformed or a key is missing, the exception is printed and the field keeps its previous
     * value.
     */
    private void loadData(Object obj){
        try {
            JSONObject jb=new JSONObject(obj.toString());
            jb=jb.getJSONObject("data");
            INSPECTION_ORG_CODES=jb.getString("INSPECTION_ORG_CODES");
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            // Same result code as onKeyDown sets, before the screen finishes.
            setResult(1950);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    AlertDialog alertDialog;
    @SuppressLint("HandlerLeak")
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 200:
                    loadData(msg.obj);
                    break;
                case 500:
                    // Both requests report failures as 500. The code is only set when none has
                    // been loaded, so an earlier successful value survives a later failed count
                    // request.
                    if(INSPECTION_ORG_CODES.isEmpty()){
                        INSPECTION_ORG_CODES="123";
                    }
                    break;
                /**
                 * token验证失败，重新登陆
                 */
                case 301:
                    // The key listener returns false, so key presses still reach the dialog's
                    // default handling.
                    alertDialog= DialogTools.LoginAgain(SupervisionAssessmentActivity.this, new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return false;
                        }
                    });
                    alertDialog.show();
                    break;
                case 201:
                    /**
                     * 得到督查泡泡值
                     */
                    try {
                        JSONObject jb=new JSONObject(msg.obj.toString());
                        if(jb.getBoolean("success")){
                            jb=jb.getJSONObject("data");
                            // isNull is true both for a JSON null and for a missing key, so either
                            // case stores 0; when success is false nothing is stored.
                            DUBAN=jb.isNull("DCKHCOUNT")?0:jb.getInt("DCKHCOUNT");
                            sharedPreferences.addDuBan(DUBAN);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even after a parse error or a false success, redrawing with whatever
                    // count is stored.
                    refrashQP();
                    break;
                case 307:
                    ToastUtils.show("网络异常");
                    break;
                default:
                    // Shows the bare status number, for example "404" for a 404 response.
                    Toast.makeText(SupervisionAssessmentActivity.this,msg.what+"",Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    /**
     * 申请泡泡事件
     */
    private void qingqiuQiPao(){
        HashMap<String, String> param = new HashMap<String, String>();
        OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/documents/everyBusinessCount.do", param, TAG,
                new Callback() {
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
                }, token);
    }
    /**
     * 泡泡广播接收器，收到广播时刷新泡泡数量。
     */
    private BroadcastReceiver QiPaoReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * 重新申请泡泡值
             */
            qingqiuQiPao();
            // Runs right after the request is posted, so it redraws with the count already stored;
            // the new count is drawn when the 201 message arrives.
            refrashQP();
        }
    };
    /**
     * 刷新泡泡值
     */
    private void refrashQP(){
        int ducha=sharedPreferences.getDuBan();
        // A new adapter is built each time because the count is handed to the adapter only through
        // its constructor.
        RecyclerGridAdapter gridAdapter=new RecyclerGridAdapter(this,data,imgdata,ducha+"");
        rv_list.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * activity返回值得到。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1950: the request code set for the first tile and the result code the
        // returning screen sets.
        if(requestCode==1950 && resultCode==1950){
            //重新申请泡泡数据并刷新
            qingqiuQiPao();
            refrashQP();
        }
    }

    /**
     * 按键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Set on every key press, not only back, before default key handling runs.
        setResult(1950);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 注销广播接收器
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getApplicationContext().unregisterReceiver(QiPaoReceiver);
    }
}
