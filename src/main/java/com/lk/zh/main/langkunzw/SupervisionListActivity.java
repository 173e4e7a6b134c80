/*
 * Shows a paged, pull-to-refresh list of either supervision tasks or issued files, chosen by the
 * "mark" extra: "1" posts to the file-list endpoint, any other value to the task-list endpoint
 * with a classification id. Both requests send pageNum as currentPage together with the
 * organization codes. Their callbacks forward the body to mHandler, which calls loadData to
 * replace the rows on page 0 or append them on later pages, then stops the refresh indicators.
 * Tapping a row opens PublicWebActivity with that row's ID.
 */
package com.lk.zh.main.langkunzw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.zh.main.langkunzw.adapter.SupervisionListAdapter;
import com.lk.zh.main.langkunzw.look_file.Const;
import com.lk.zh.main.langkunzw.model.SupervisionListBean;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshBase;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshListView;

import cz.msebera.android.httpclient.util.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 督查督办和文件下发列表
 */

public class SupervisionListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private static final String TAG=SupervisionListActivity.class.getSimpleName();
    private Toolbar toolbar;
    private TextView mTitle;
    private PullToRefreshListView ptr_list;
    /**
     * All four come from the launching intent's extras; a null mark, like any value other than
     * "1", selects the task list.
     */
    private String INSPECTION_ORG_CODES,dictionaries_ID,token,mark;//mark：1-文件下发，2-督查督办列表
    /**
     * Zero-based. Pull-down resets it to 0 and scroll loading increments it before requesting, and
     * loadData reads it to decide between replacing and appending.
     */
    private int pageNum = 0;
    private SupervisionListAdapter adapter;
    private ArrayList<SupervisionListBean> datas=new ArrayList<>();

    @Override
    protected int intiLayout() {
        return R.layout.activity_supervision_list;
    }

    @Override
    protected void initView() {
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        mTitle= (TextView) findViewById(R.id.title);
        ptr_list= (PullToRefreshListView) findViewById(R.id.ptr_list);
    }

    @Override
    protected void initData() {
        INSPECTION_ORG_CODES=getIntent().getStringExtra("INSPECTION_ORG_CODES");//监控部门code
        dictionaries_ID=getIntent().getStringExtra("dictionaries_ID");//分类ID
        token=getIntent().getStringExtra("token");
        mark=getIntent().getStringExtra("mark");
        String title=getIntent().getStringExtra("title");
        toolbar.setTitle("");
        // The first request is sent before settingListView creates the adapter; its response is
        // handled in a later handler message, after initData has finished.
        if("1".equals(mark)){
            requestFileNet();//文件下发
        }else{
            requestNet();//督查督办
        }

        if(!TextUtils.isEmpty(title)){
            mTitle.setText(title);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        /**
         * 设置listview的相关参数
         */
        settingListView();
    }

    private void settingListView(){
        final ListView listView=ptr_list.getRefreshableView();
        // Pulling up is turned off; further pages arrive through scroll loading, which calls
        // onPullUpToRefresh.
        ptr_list.setPullLoadEnabled(false);
        ptr_list.setScrollLoadEnabled(true);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(20);
        adapter=new SupervisionListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        ptr_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 0;
                if("1".equals(mark)){
                    requestFileNet();
                }else{
                    requestNet();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page advances before the request, so a failed request still leaves pageNum
                // on the page it tried to load.
                pageNum++;
                if("1".equals(mark)){
                    requestFileNet();
                }else{
                    requestNet();
                }
            }
        });
        setLastUpdateTime();
        // Assumes more pages until the first response sets the real value.
        ptr_list.setHasMoreData(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        /**
         * 跳转页面
         */
        Intent intent=new Intent(SupervisionListActivity.this,PublicWebActivity.class);
        try {
            // Reads the ID of row i from the adapter's JSON array; if that lookup throws, FILE_id
            // keeps the value from the previous tap.
            FILE_id= (String) ((JSONObject)adapter.getMap().get(i)).get("ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("codes",INSPECTION_ORG_CODES);
        intent.putExtra("fileId",FILE_id);
        intent.putExtra("mark",mark);//1-文件下发  2-督查督办
        intent.putExtra("name",Const.SupervisionListActivity);
        startActivity(intent);
    }
    private String FILE_id;//文件标识
    HashMap<String, String> param;
    /**
     * 请求文件下发列表数据
     */
    private void requestFileNet(){
        param = new HashMap<String, String>();
        param.put("currentPage", pageNum + "");
        param.put("codes",INSPECTION_ORG_CODES);
        OkHttpUtils.getInstane().httpPost("https://203.0.113.11:43232/inspection/app/zwt/app_file_list.do",param,TAG,fileListCallBack,token);
    }

    //文件下发列表回调
    private Callback fileListCallBack=new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg=mHandler.obtainMessage();
            // Success is remapped to 201 so the handler knows this is a file-list response; every
            // other status becomes 500.
            msg.what=response.code()==200?201:500;
            msg.obj=response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };

    private Callback callBack=new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg=mHandler.obtainMessage();
            // Both callbacks produce only 200, 201 or 500, so their messages never reach the
            // handler's default branch.
            msg.what=response.code()==200?200:500;
            msg.obj=response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };



    /**
     * 督查督办列表
     */
    private void requestNet(){
        param = new HashMap<String, String>();
        param.put("currentPage", pageNum + "");
        param.put("codes",INSPECTION_ORG_CODES);
        param.put("classifyId",dictionaries_ID);
        OkHttpUtils.getInstane().httpPost("https://203.0.113.11:43232/inspection/app/zwt/app_task_list.do",param,TAG,callBack,token);
    }
    /**
     * 处理文件数据
     */
    private void loadData(Object obj){
        // Both list responses come through here. The body must carry a "success" flag and, when
        // that flag is true, a "listData" array and a "hasNext" flag.
        Log.e(TAG,obj+"");
        boolean hasnext = false;
        try {
            JSONObject rtn = new JSONObject(obj.toString());
            if("1".equals(mark)){
                // Applied only in file mode, before the response is checked.
                adapter.setGone(true);
            }
            if(rtn.getBoolean("success")){
                // Page 0 replaces the adapter's array; a later page appends each object to it. For
                // example, 10 rows on page 0 and 10 on page 1 show 20 rows.
                if(pageNum == 0){
                    adapter.setMap(rtn.getJSONArray("listData"));
                    adapter.notifyDataSetChanged();
                }
                else{
                    JSONArray ja=rtn.getJSONArray("listData");
                    for (int i = 0; i < rtn.getJSONArray("listData").length(); i++) {
                        adapter.getMap().put(ja.getJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();
                }
                // The server's hasNext decides whether scroll loading may ask for another page.
                hasnext = rtn.getBoolean("hasNext");
            }else{
                hasnext = false;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }finally{
            // Runs even after a JSONException: hasnext is then false, so both indicators stop and
            // loading more is disabled.
            setLastUpdateTime();
            ptr_list.onPullDownRefreshComplete();
            ptr_list.onPullUpRefreshComplete();
            ptr_list.setHasMoreData(hasnext);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                //得到督查督办成功消息
                case 200:
                    loadData(msg.obj);
                    break;
                //得到文件下发成功的消息
                case 201:
                    loadData(msg.obj);
                    break;
                //网络错误
                case 500:
                    // A failed request stops both indicators and turns off further loading until a
                    // pull-down refresh.
                    Toast.makeText(SupervisionListActivity.this, R.string.error_network,Toast.LENGTH_LONG).show();
                    setLastUpdateTime();
                    ptr_list.onPullDownRefreshComplete();
                    ptr_list.onPullUpRefreshComplete();
                    ptr_list.setHasMoreData(false);
                    break;
                default:
                    Log.e(TAG,msg.obj+"");
                    break;
            }
        }
    };
    private void setLastUpdateTime() {
        // Labels the list with the current time formatted as hours, minutes and seconds.
        ptr_list.setLastUpdatedLabel(Tools.getSimpleTime(new Date(), "HH:mm:ss"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
