/*
 * Lets the user rename an existing contact group and change its members, then posts the edit to
 * the server. The incoming member list fills Const.selected, which is posted as a sticky EventBus
 * event and delivered once the activity registers in onStart. Every event rebuilds the member grid
 * and the comma-joined id string sb that the save action sends. A contact tree read from stored
 * preferences fills the RecyclerView, and the search box filters that tree on a background pool,
 * using a counter so only the latest query's result is drawn. Server replies reach the main thread
 * through mHandler, which closes the screen with result code 300 on success.
 */
package com.lk.zh.main.langkunzw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.look_file.Const;
import com.lk.zh.main.langkunzw.look_file.CountyItemParent2;
import com.lk.zh.main.langkunzw.look_file.ListDataBean;
import com.lk.zh.main.langkunzw.look_file.MessageEvent;
import com.lk.zh.main.langkunzw.look_file.ProvinceItemParent;
import com.lk.zh.main.langkunzw.look_file.Test;
import com.lk.zh.main.langkunzw.select_adapter.GridAdapter;
import com.lk.zh.main.langkunzw.utils.GroupSelectListener;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditActivity extends AppCompatActivity implements GroupSelectListener,AdapterView.OnItemClickListener{
    Toolbar toolbar;
    TextView maintitle;
    EditText name;
    GridView gridview;
    private String TAG = "EditActivity";
    /**
     * Shared by refreshData and the search handler; onItemClick notifies its item manager after a
     * member is removed so the tree redraws its selection.
     */
    private TreeRecyclerAdapter treeRecyclerAdapter = new TreeRecyclerAdapter();
    HashMap<String,String> map;
    private HashMap<String,String> mRes;
    /**
     * Comma-terminated list of the selected ids, rebuilt by refreshGridView; ids 12 and 34 give
     * "12,34,", and the save action strips the last comma.
     */
    StringBuffer sb = new StringBuffer();
    LoadingWindow loading;
    private RecyclerView recyclerView;
    /**
     * Each entry is {id, name}, in the map's iteration order; onItemClick indexes it by grid
     * position, so it must match the list handed to gridAdapter.
     */
    private ArrayList<String[]> mArrayList;
    GridAdapter gridAdapter;
    DataSharedPreferences sharedPreferences;
    JSONObject user,qunzuxinxi;
    /**
     * The full, unfiltered tree; an empty search query redraws from this list.
     */
    private List<ListDataBean> mListData;

    ArrayList<String> rtnlist = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        maintitle = (TextView) findViewById(R.id.maintitle);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        loading = new LoadingWindow(this, R.style.loading);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        maintitle.setText("群组编辑");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        name = (EditText) findViewById(R.id.name);
        gridview = (GridView) findViewById(R.id.gridview);
        gridAdapter = new GridAdapter(this);
        gridview.setAdapter(gridAdapter);
        gridview.setOnItemClickListener(this);
        settingView();
        Intent intent = getIntent();
        // "listData" is a JSON array of members with CONTACTS_ID and NAME; "qunzu" is the group
        // object holding GROUP_NAME and APPGROUP_ID.
        initdata(intent.getStringExtra("listData"),intent.getStringExtra("qunzu"));
    }
    /**
     * Parses both extras; a JSONException at any point stops the filling there and is only
     * printed.
     */
    private void initdata(String listData,String qunzu){
        try {
            qunzuxinxi = new JSONObject(qunzu);
            name.setText(qunzuxinxi.getString("GROUP_NAME"));
            JSONArray ja = new JSONArray(listData);
            for (int i = 0; i < ja.length(); i++) {
                // Keyed by CONTACTS_ID, so a repeated id keeps the last NAME seen.
                Const.selected.put(ja.getJSONObject(i).getString("CONTACTS_ID"), ja.getJSONObject(i).getString("NAME"));
            }
            // Sticky, because this runs in onCreate before the activity registers in onStart; the
            // event is replayed to onMessageEvent at registration.
            EventBus.getDefault().postSticky(new MessageEvent<HashMap<String, String>>("result", Const.selected));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.xuanze:
                // Checks run in order, name first and then members, and each failure returns
                // without sending anything.
                String nameTxt = name.getText().toString().trim();
                if (TextUtils.isEmpty(nameTxt)) {
                    name.setError(Tools.Textformat(EditActivity.this, "请输入群组名称"));
                    return true;
                }
                if(gridAdapter.getCount()==0){
                    Toast.makeText(this, "请选择群成员", Toast.LENGTH_SHORT).show();
                    return true;
                }
                HashMap<String, String> param = new HashMap<>();
                param.put("GROUP_NAME", nameTxt);
                // Drops the trailing comma: "12,34," becomes "12,34".
                String str = sb.toString().substring(0, sb.toString().length() - 1);
                param.put("CONTACTS_IDS", str);
                try {
                    param.put("APPGROUP_ID",qunzuxinxi.getString("APPGROUP_ID"));
                    JSONObject user = new JSONObject(sharedPreferences.getUser());
                    // The TOKEN from the stored user JSON goes with the post; the loading window
                    // opens after the request is queued and mHandler closes it for any reply.
                    OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/appgroup/editGroup.do", param, TAG, callBack1, user.getString("TOKEN"));
                    loading.shows(R.string.logining);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return true;
    }
    /**
     * Runs off the main thread and only forwards the outcome: the HTTP status as msg.what and the
     * body text as msg.obj, or 500 on failure.
     */
    private okhttp3.Callback callBack1 = new okhttp3.Callback() {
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

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the switch so the loading window closes for every outcome.
            loading.dissmiss();
            switch (msg.what) {
                case 200:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // A 200 reply whose success is false leaves the screen open with no
                        // message.
                        if (jsonObject.getBoolean("success")){
                            Toast.makeText(EditActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            // Result code 300 lets the calling screen tell that the edit was
                            // saved.
                            setResult(300);
                            finish();
                        }
                      } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 202:
                    // 202 is ignored; any other unlisted status is shown as a raw number below.
                    break;
                case 500:
                    Toast.makeText(EditActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(EditActivity.this, msg.what + "", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    @Override
    public void refrash(HashMap<String, String> res) {
        refreshGridView(res);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A new CountyItemParent2 is built only to call cancel with the tapped member's id, taken
        // from column 0 of mArrayList; then the tree and the grid are both redrawn.
        CountyItemParent2 countyItemParent2 = new CountyItemParent2();
        countyItemParent2.cancel(mArrayList.get(position)[0]);
        treeRecyclerAdapter.getItemManager().notifyDataChanged();
        gridAdapter.notifyDataSetChanged();
    }
    /** Counts the queries typed; the handler shows only the latest one's result. */
    int searches;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Drops stale results: typing "a" then "ab" tags the searches 1 and 2, so if the "a"
            // search finishes last, its arg1 of 1 no longer equals searches and it is ignored.
            if (msg.arg1 != searches) return;
            List<ListDataBean> obj = (List<ListDataBean>)msg.obj;
            //更新列表数据
            treeRecyclerAdapter.setDatas(ItemHelperFactory.createTreeItemList(obj, ProvinceItemParent.class, null));
            recyclerView.setAdapter(treeRecyclerAdapter);
            // An empty result also clears the item manager, so no rows are left from the last
            // search.
            if(obj.size() == 0) treeRecyclerAdapter.getItemManager().clean();
        }
    };
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_select,menu);
        MenuItem item = menu.findItem(R.id.backUp);
        SearchView searchView = (SearchView)MenuItemCompat.getActionView(item);
        //设置搜索提示文字
        searchView.setQueryHint("请输入搜索内容");
        searchView.setIconified(true);
        // 通过findViewById的形式获取到实例后修改hint字体颜色
        SearchView.SearchAutoComplete et = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        et.setHint("请输入搜索内容");
        et.setHintTextColor(Color.WHITE);
        et.setTextColor(Color.WHITE);
        //设置 搜索文本监听
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(final String newText) {
                // An empty query restores the full tree at once but still bumps the counter, so
                // any background search still running is discarded when it finishes.
                if(TextUtils.isEmpty(newText)){
                    Message msg = handler.obtainMessage();
                    msg.obj = mListData;
                    msg.arg1 = ++searches;
                    handler.sendMessage(msg);
                    return false;
                }

                // Captured in a final local so the runnable reports the token of its own query,
                // not the counter's later value.
                final int search = ++searches;
                Tools.cachedThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Matches names on four tree levels with case-sensitive substring search
                        // and adds each match as a flat top-level item; if a parent and its child
                        // both match, both appear.
                        List<ListDataBean> listDatas = new ArrayList<>();
                        for(int i=0; i<mListData.size(); i++){
                            ListDataBean node1 = mListData.get(i);
                            if(node1.getNAME().contains(newText)) listDatas.add(node1);
                            for(ListDataBean node2: node1.getSUBNODE()){
                                if(node2.getNAME().contains(newText)) listDatas.add(node2);
                                for(ListDataBean node3: node2.getSUBNODE()){
                                    if(node3.getNAME().contains(newText)) listDatas.add(node3);
                                    for(ListDataBean node4: node3.getSUBNODE()){
                                        if(node4.getNAME().contains(newText)) listDatas.add(node4);
                                    }
                                }

                            }
                        }
                        Message msg = handler.obtainMessage();
                        msg.obj = listDatas;
                        msg.arg1 = search;
                        handler.sendMessage(msg);
                    }
                });
                return false;
            }
        });
        return true;
    }
    private void settingView() {
        recyclerView = (RecyclerView)findViewById(R.id.contentView);
        // Six spans per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this,6));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        refreshData();
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Parses the stored JSON into Test, then marks every node on all four levels with
        // setSelect(1); only the first two levels are also set to single election.
        String data3 = sharedPreferences.getData3();
        Test test = JSON.parseObject(data3,Test.class);
        //将数据设置进入recyclerView
        mListData = test.getListData();
        for(ListDataBean bean: mListData) {
            List<ListDataBean> datas = bean.getSUBNODE();
            bean.setSelect(1);
            bean.setSingleElection(true);
            for(ListDataBean temp: datas) {
                temp.setSelect(1);
                temp.setSingleElection(true);
                for(ListDataBean temp3: temp.getSUBNODE()) {
                    List<ListDataBean> datas4 = temp3.getSUBNODE();
                    temp3.setSelect(1);
                    for (ListDataBean temp4 : datas4) {
                        temp4.setSelect(1);
                    }
                }
            }
        }
        //更新列表数据
        treeRecyclerAdapter.setDatas(ItemHelperFactory.createTreeItemList(mListData, ProvinceItemParent.class, null));
        recyclerView.setAdapter(treeRecyclerAdapter);
    }
    /**
     * Every action branch does the same thing: any event's payload is cast to a map and redrawn.
     * Because the subscription is sticky, the last posted event is replayed on each onStart
     * registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getAction().equals("mailList")) {
            mRes = (HashMap<String,String>)event.getT();
            refreshGridView(mRes);
        } else if (event.getAction().equals("mailList2")) {
            mRes = (HashMap<String,String>)event.getT();
            refreshGridView(mRes);
        } else if (event.getAction().equals("mailList0")) {
            mRes = (HashMap<String,String>)event.getT();
            refreshGridView(mRes);
        } else if (event.getAction().equals("result")) {
            mRes = (HashMap<String,String>)event.getT();
            refreshGridView(mRes);
        } else{
            mRes = (HashMap<String,String>)event.getT();
            refreshGridView(mRes);
        }
    }
    /**
     * Resets the grid list, the id string and rtnlist together so all three stay in step. An empty
     * map gives an empty grid and an empty sb.
     */
    private void refreshGridView(HashMap<String,String> map) {
        mArrayList = new ArrayList<>();
        sb = new StringBuffer();
        rtnlist = new ArrayList<>();
        for (Map.Entry<String, String> item : map.entrySet()) {
            mArrayList.add(new String[]{item.getKey(), item.getValue()});
            sb.append(item.getKey()+",");
            rtnlist.add(item.getKey());
        }
        gridAdapter.setPeople(mArrayList);
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; registering here is what delivers the sticky event
        // posted during onCreate.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Clears the last received member map only when the screen is finishing, not on an
        // ordinary stop.
        if(mRes != null && isFinishing()) mRes.clear();
        // The flag is reset on every stop, including a temporary one.
        Const.isSingleElection = false;
    }
}
