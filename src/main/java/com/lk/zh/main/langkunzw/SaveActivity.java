/*
 * Lets the user create a group: the screen shows the stored four-level contact tree in a
 * six-column grid, plus a second grid of chosen members. That second grid is filled from a sticky
 * event or the refrash callback, and each time a chosen map arrives refreshGridView rebuilds the
 * grid rows and a comma-joined key string. The save menu item checks the name and member count,
 * strips the trailing comma and posts the name and keys with the stored token. The OkHttp callback
 * forwards the status code and body to mHandler, which closes the loading window and, on success,
 * sets result 200 and finishes. Typing in the search field filters the tree on a pool thread, and
 * a counter lets only the newest result reach the screen.
 */
package com.lk.zh.main.langkunzw;

import android.annotation.SuppressLint;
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
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.look_file.CountyItemParent2;
import com.lk.zh.main.langkunzw.look_file.ListDataBean;
import com.lk.zh.main.langkunzw.look_file.MessageEvent;
import com.lk.zh.main.langkunzw.look_file.ProvinceItemParent;
import com.lk.zh.main.langkunzw.look_file.Test;
import com.lk.zh.main.langkunzw.select_adapter.GridAdapter;
import com.lk.zh.main.langkunzw.select_adapter.GroupSelectAdapter;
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

/**
 * Serves as the GroupSelectListener whose refrash receives chosen members, and as the member
 * grid's click listener, where a tap hands that member's key to CountyItemParent2.cancel.
 */
public class SaveActivity extends AppCompatActivity implements GroupSelectListener, AdapterView.OnItemClickListener {


    private RecyclerView rv_content;
    /**
     * One adapter is shared by refreshData and the search handler; each of them replaces its data
     * through setDatas.
     */
    private TreeRecyclerAdapter treeRecyclerAdapter = new TreeRecyclerAdapter();
    private List<ListDataBean> mListData;
    /**
     * Chosen members as key to display value, holding the same map object the last event
     * delivered; onStop empties it when the screen is finishing.
     */
    private HashMap<String, String> mRes;


    Toolbar toolbar;

    TextView maintitle;

    GroupSelectAdapter listViewAdapter;
    ExpandableListView tree_view_simple;


    JSONArray list;


    JSONArray list1;


    JSONArray list2;
    JSONObject user;

    DataSharedPreferences sharedPreferences;

    private String TAG = "SaveActivity";
    GridView gridview;

    TextView name;
    HashMap<String, String> map;

    /**
     * Rows of the member grid as {key, value} pairs in the map's iteration order; onItemClick
     * indexes into it by grid position, so it must match what gridAdapter was last given.
     */
    private ArrayList<String[]> mArrayList;

    GridAdapter gridAdapter;
    int memberAccounts = -1;
    int type = 0;

    ArrayList<String> rtnlist = new ArrayList<>();

    /**
     * Comma-terminated list of chosen keys, such as "a,b,"; refreshGridView rebuilds it and the
     * save action trims it before sending.
     */
    StringBuffer sb = new StringBuffer();

    /**
     * Runs on an OkHttp worker thread, so it touches no views and hands everything to mHandler,
     * which was created on the main thread. A failure is reported as code 500, the same code an
     * HTTP 500 reply carries, so both show the network error toast.
     */
    private okhttp3.Callback callBack1 = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);

        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            //send a msg contain the response message to handler in ui thread
            Message msg = mHandler.obtainMessage();
            msg.what = response.code();
            // The body is read here on the worker thread because string() blocks and a response
            // body can be consumed only once.
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };

    LoadingWindow loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        loading = new LoadingWindow(this, R.style.loading);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText("创建群组");

        settingView();


        name = (TextView) findViewById(R.id.name);


        tree_view_simple = (ExpandableListView) findViewById(R.id.tree_view_simple);
        // A JSON error is only printed and leaves the affected field null; user is parsed again at
        // save time.
        try {
            list = new JSONArray(sharedPreferences.getData());
            list1 = new JSONArray(sharedPreferences.getData1());
            list2 = new JSONArray(sharedPreferences.getData2());
            user = new JSONObject(sharedPreferences.getUser());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        gridview = (GridView) findViewById(R.id.gridview);

        gridAdapter = new GridAdapter(this);


        gridview.setAdapter(gridAdapter);

        gridview.setOnItemClickListener(this);

        // Needs rv_content from settingView, so settingView must run first.
        refreshData();


    }

    /**
     * 设置View
     */
    private void settingView() {
        rv_content = (RecyclerView) findViewById(R.id.rv_content);
        rv_content.setLayoutManager(new GridLayoutManager(this, 6));
        rv_content.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Parses the stored tree with JSON.parseObject, marks nodes as selected, and builds tree
        // items with ProvinceItemParent as the top-level item type.
        String data3 = sharedPreferences.getData3();

        Test test = JSON.parseObject(data3, Test.class);
        mListData = test.getListData();

        // Walks exactly four levels (top, its SUBNODE, theirs, and one more) and sets select to 1
        // on each node; any deeper node keeps its parsed value.
        for (ListDataBean bean : mListData) {
            List<ListDataBean> datas = bean.getSUBNODE();
            bean.setSelect(1);
            for (ListDataBean temp : datas) {
                temp.setSelect(1);
                //第三层
                for (ListDataBean temp3 : temp.getSUBNODE()) {
                    List<ListDataBean> datas4 = temp3.getSUBNODE();
                    temp3.setSelect(1);
                    for (ListDataBean temp4 : datas4
                            ) {
                        temp4.setSelect(1);
                    }
                }

            }
        }
        treeRecyclerAdapter.setDatas(ItemHelperFactory.createTreeItemList(mListData, ProvinceItemParent.class, null));//构造数据

        // Setting the adapter again makes the RecyclerView rebind from the new item list.
        rv_content.setAdapter(treeRecyclerAdapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.xuanze:

                // Validation runs in order: an empty trimmed name puts an error on the field, and
                // an empty member grid shows a toast. Either case returns without sending
                // anything.
                String nameTxt = name.getText().toString().trim();

                if (TextUtils.isEmpty(nameTxt)) {
                    name.setError(Tools.Textformat(this, "请输入群组名称"));
                    return true;
                }

                if (gridAdapter.getCount() == 0) {
                    Toast.makeText(this, "请选择群成员", Toast.LENGTH_SHORT).show();
                    return true;
                }


                HashMap<String, String> param = new HashMap<>();
                param.put("GROUP_NAME", nameTxt);

                // Drops the final comma: with chosen keys a and b, sb is "a,b," and str becomes
                // "a,b".
                String str = sb.toString().substring(0, sb.toString().length() - 1);

                param.put("CONTACTS_IDS", str);
                try {
                    // Re-reads the stored user so the latest TOKEN goes with the request.
                    user = new JSONObject(sharedPreferences.getUser());

                    OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/appgroup/create.do", param, TAG, callBack1, user.getString("TOKEN"));

                    // The loading window opens after the request is queued; mHandler dismisses it
                    // for every reply.
                    loading.shows(R.string.logining);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
        // Returns true for every item, so each menu event counts as handled here.
        return true;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers the sticky MessageEvent at once, so the member grid is
        // refilled each time the screen starts; gridAdapter already exists from onCreate.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // mRes refers to the very map the event carries, so clearing it on finish also empties
        // that event's map.
        if (mRes != null && isFinishing())
            mRes.clear();

    }


    /**
     * Runs on the main thread. All four branches do the same thing: they keep the payload as a
     * key-to-name map and redraw the grid with it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        if (event.getAction().equals("mailList")) {
            mRes = (HashMap<String, String>) event.getT();
            refreshGridView(mRes);
        } else if (event.getAction().equals("mailList2")) {
            mRes = (HashMap<String, String>) event.getT();
            refreshGridView(mRes);
        } else if (event.getAction().equals("mailList0")) {
            mRes = (HashMap<String, String>) event.getT();
            refreshGridView(mRes);
        } else {
            mRes = (HashMap<String, String>) event.getT();
            refreshGridView(mRes);
        }


    }

    @Override
    public void refrash(HashMap<String, String> res) {
        // Redraws the grid without storing res in mRes, so onStop's clear never touches this map.
        refreshGridView(res);
    }

    /**
     * 展示GridView
     *
     * @param map
     */
    private void refreshGridView(HashMap<String, String> map) {

        // Each call starts fresh lists and a fresh key string, so removed members disappear and
        // nothing is repeated. For example, {"7":"Li"} gives one grid cell ["7","Li"], sb "7," and
        // rtnlist ["7"].
        mArrayList = new ArrayList<>();
        sb = new StringBuffer();
        rtnlist = new ArrayList<>();
        for (Map.Entry<String, String> item : map.entrySet()) {
            mArrayList.add(new String[]{item.getKey(), item.getValue()});
            sb.append(item.getKey() + ",");
            rtnlist.add(item.getKey());
        }
        gridAdapter.setPeople(mArrayList);
        gridAdapter.notifyDataSetChanged();

    }


    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            loading.dissmiss();

            switch (msg.what) {
                //成功
                case 200:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // When success is false, nothing is shown and the screen stays open.
                        if (jsonObject.getBoolean("success")) {
                            Toast.makeText(SaveActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                            // Result code 200 tells the caller a group was created before this
                            // screen closes.
                            setResult(200);

                            SaveActivity.this.finish();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 500:
                    Toast.makeText(SaveActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                    break;
                // A 202 is passed over silently; any other code appears as a bare number in a
                // toast.
                case 202:

                    break;
                default:
                    Toast.makeText(SaveActivity.this, msg.what + "", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the key in column 0 of the tapped row to CountyItemParent2.cancel, then redraws
        // both the tree and the grid; the grid rows themselves are rebuilt only when a new map
        // arrives.
        CountyItemParent2 countyItemParent2 = new CountyItemParent2();
        countyItemParent2.cancel(mArrayList.get(position)[0]);


        treeRecyclerAdapter.getItemManager().notifyDataChanged();
        gridAdapter.notifyDataSetChanged();

    }


    /** Counts the queries typed; the handler shows only the latest one's result. */
    int searches;

    /**
     * Runs on the main thread and drops any message whose arg1 is not the latest counter value.
     * For example, results for query 1 that arrive after query 2 was typed are ignored. Each
     * match, whatever its level, is passed in the top-level list.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.arg1 != searches) return;
            List<ListDataBean> listDatas = (List<ListDataBean>) msg.obj;
            treeRecyclerAdapter.setDatas(ItemHelperFactory.createTreeItemList(listDatas, ProvinceItemParent.class, null));//构造数据
            rv_content.setAdapter(treeRecyclerAdapter);

            // When nothing matched, clean() empties every node held by the item manager.
            if (listDatas.size() == 0)
                treeRecyclerAdapter.getItemManager().clean();//清空所有节点


        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_select, menu);
        MenuItem item = menu.findItem(R.id.backUp);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        searchView.setQueryHint("请输入搜索内容");
        // Starts collapsed to its icon, unlike the search screen.
        searchView.setIconified(true);
        SearchView.SearchAutoComplete et = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        et.setHint("请输入搜索内容");
        et.setHintTextColor(Color.WHITE);
        et.setTextColor(Color.WHITE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            //点击搜索的时候
            @Override
            public boolean onQueryTextSubmit(String query) {


                return false;
            }

            //随着文字的输入监听变化
            @Override
            public boolean onQueryTextChange(final String newText) {
                // Empty text restores the full tree directly. It still takes a new counter value,
                // so a slower filter from earlier text cannot replace it.
                if (TextUtils.isEmpty(newText)) {
                    Message message = handler.obtainMessage();
                    message.obj = mListData;
                    message.arg1 = ++searches;
                    handler.sendMessage(message);
                    return false;
                }
                // The counter is captured before the pool thread starts, which tags this result
                // with its own query.
                final int search = ++searches;
                Tools.cachedThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Matches on NAME only, with case-sensitive contains over four levels.
                        // Each level is tested on its own, so a parent and its child can both be
                        // listed, parent first.
                        List<ListDataBean> listDatas = new ArrayList<>();
                        for (int i = 0; i < mListData.size(); i++) {
                            ListDataBean node1 = mListData.get(i);
                            if (node1.getNAME().contains(newText)) {
                                listDatas.add(node1);
                            }

                            for (ListDataBean node2 : node1.getSUBNODE()
                                    ) {
                                if (node2.getNAME().contains(newText)) {
                                    listDatas.add(node2);
                                }

                                for (ListDataBean node3 : node2.getSUBNODE()
                                        ) {
                                    if (node3.getNAME().contains(newText)) {
                                        listDatas.add(node3);
                                    }

                                    for (ListDataBean node4 : node3.getSUBNODE()
                                            ) {
                                        if (node4.getNAME().contains(newText)) {
                                            listDatas.add(node4);
                                        }
                                    }
                                }
                            }
                        }
                        // The message comes from the main-thread handler, so sending it from the
                        // pool thread moves the result back to the UI thread.
                        Message message = handler.obtainMessage();
                        message.obj = listDatas;
                        message.arg1 = search;
                        handler.sendMessage(message);

                    }
                });


                return false;
            }
        });

        // Returning true makes the inflated menu appear.
        return true;
    }
}
