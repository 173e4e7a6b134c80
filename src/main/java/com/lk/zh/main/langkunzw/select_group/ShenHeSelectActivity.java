/*
 * Lets the user pick recipients from a four-level tree and sends the chosen ids back to the
 * caller. The tree is parsed from JSON held in shared preferences and shown in a RecyclerView.
 * Current picks live in the static Const.selected map. They reach this screen as sticky EventBus
 * events or GroupSelectListener callbacks, and each one rebuilds the chip grid, the comma-joined
 * id string and the id list through refreshGridView. A preselected map from the intent and
 * contacts returned by the group picker are merged into Const.selected and re-posted as sticky
 * events. The confirm menu action returns everything with result code 303, and a search box
 * filters the tree on a pool thread.
 */
package com.lk.zh.main.langkunzw.select_group;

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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.lk.zh.main.langkunzw.QunZuSelectActivity;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.look_file.Const;
import com.lk.zh.main.langkunzw.look_file.CountyItemParent2;
import com.lk.zh.main.langkunzw.look_file.ListDataBean;
import com.lk.zh.main.langkunzw.look_file.MessageEvent;
import com.lk.zh.main.langkunzw.look_file.ProvinceItemParent;
import com.lk.zh.main.langkunzw.look_file.Test;
import com.lk.zh.main.langkunzw.model.ShenMap;
import com.lk.zh.main.langkunzw.select_adapter.GroupSelectAdapter;
import com.lk.zh.main.langkunzw.select_adapter.ShenGridAdapter;
import com.lk.zh.main.langkunzw.utils.GroupSelectListener;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class ShenHeSelectActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,GroupSelectListener , View.OnClickListener {
    private DataSharedPreferences sharedPreferences;
    private RecyclerView rv_content;
    /**
     * Full parsed tree set by refreshData; search always filters this list and an empty query
     * restores it, so it must be loaded before the menu search runs.
     */
    private List<ListDataBean> mListData;
    /**
     * One adapter instance is reused; both refreshData and the search handler replace its data
     * instead of creating a new adapter.
     */
    private TreeRecyclerAdapter treeRecyclerAdapter = new TreeRecyclerAdapter();
    private ExpandableListView tree_view_simple;

    private GridView gridview;
    /**
     * Grid rows as {id, name} pairs; onItemClick relies on this list's order matching the grid
     * positions set by refreshGridView.
     */
    private ArrayList<String[]> mArrayList;
    private ShenGridAdapter shenGridAdapter;
    private Toolbar toolbar;
    LoadingWindow loading;

    private int type;
    //是否需要单选
    private int Sh_Accounts;

    private LinearLayout select_qunzu;
    private String title;
    private HashMap<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jian_bao_slelect);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        TextView select_title = (TextView) findViewById(R.id.select_title);
        select_title.setText("已" + title);
        type = intent.getIntExtra("type", 0);
        // Defaults to -1 when the caller passes nothing, so only an explicit 1 switches to single
        // selection below.
        Sh_Accounts = intent.getIntExtra("Sh_Accounts",-1);
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            ShenMap serializableMap = (ShenMap) bundle.get("KEY");
            if(serializableMap != null) {
                map = serializableMap.getMap();
                // Preselected entries are merged into the shared map rather than replacing it,
                // then posted sticky so onMessageEvent still receives them once onStart registers
                // this activity.
                Const.selected.putAll(map);
                EventBus.getDefault().postSticky(new MessageEvent<HashMap<String, String>>("getMap", Const.selected));
            }
        }
        settingView();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loading = new LoadingWindow(this, R.style.loading);
        sharedPreferences = DataSharedPreferences.getInstance(this);

        select_qunzu = (LinearLayout) findViewById(R.id.select_qunzu);
        select_qunzu.setOnClickListener(this);
        // Const is static and keeps the previous screen's flag, so the else branch must reset it
        // explicitly.
        if(Sh_Accounts == 1){
            select_qunzu.setVisibility(View.GONE);
            Const.isSingleElection = true;
        }else{
            Const.isSingleElection = false;
        }
        // On the review page the group picker is hidden regardless of Sh_Accounts.
        if(Const.PAGE_SHENHE){
            select_qunzu.setVisibility(View.GONE);
        }
        tree_view_simple = (ExpandableListView) this.findViewById(R.id.tree_view_simple);
        gridview = (GridView) this.findViewById(R.id.gridview);
        shenGridAdapter = new ShenGridAdapter(this);
        gridview.setAdapter(shenGridAdapter);
        gridview.setOnItemClickListener(this);
        // Must run after sharedPreferences is assigned above, since refreshData reads from it.
        refreshData();


    }

    private void settingView() {
        rv_content = (RecyclerView) findViewById(R.id.rv_content);
        rv_content.setLayoutManager(new GridLayoutManager(this, 6));
        rv_content.setItemAnimator(new DefaultItemAnimator());
    }


    /**
     * Assumes the stored JSON parses to a non-null Test whose first three levels all have non-null
     * SUBNODE lists; otherwise the loops throw.
     */
    public void refreshData() {
        String data3 = sharedPreferences.getData3();
        Test test = JSON.parseObject(data3, Test.class);

        mListData = test.getListData();
        for (ListDataBean DataBean : mListData) {
            List<ListDataBean> DataBeanList = DataBean.getSUBNODE();
            // Every node on four levels is marked with select 1, but only the first two levels get
            // the single-election flag.
            DataBean.setSelect(1);
            DataBean.setSingleElection(true);
            for (ListDataBean DataBean2 : DataBeanList) {
                DataBean2.setSelect(1);
                DataBean2.setSingleElection(true);
                for (ListDataBean dataBean3 : DataBean2.getSUBNODE()) {
                    List<ListDataBean> SUBNODE = dataBean3.getSUBNODE();
                    dataBean3.setSelect(1);
                    for (ListDataBean dataBean4 : SUBNODE) {
                        dataBean4.setSelect(1);
                    }
                }
            }
        }

        // Only the root list is passed in; each root becomes a ProvinceItemParent that builds its
        // own subtree.
        treeRecyclerAdapter.setDatas(ItemHelperFactory.createTreeItemList(mListData, ProvinceItemParent.class, null));
        rv_content.setAdapter(treeRecyclerAdapter);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers any sticky event posted earlier, including the "getMap" event sent
        // from onCreate.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // The cached map is cleared once the picker closes (covered by the group picker, it keeps the
        // picks), and the static flag reset so a later screen does not inherit single-selection mode.
        if (mRes != null && isFinishing()) {
            mRes.clear();
        }
        Const.isSingleElection = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The tapped chip's id is passed to cancel, and both the tree and the grid are told to
        // redraw; the grid rows themselves change only when a new map arrives through refrash or
        // onMessageEvent.
        CountyItemParent2 countyItemParent2 = new CountyItemParent2();
        countyItemParent2.cancel(mArrayList.get(position)[0]);
        treeRecyclerAdapter.getItemManager().notifyDataChanged();
        shenGridAdapter.notifyDataSetChanged();

    }
    @Override
    public void refrash(HashMap<String, String> res) {
        refreshGridView(res);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Tools.closeInputMethod(this);
                finish();
                break;
            case R.id.xuanze:
                Const.ISCHANGE = true;
                Intent intent = new Intent();
                String ID;
                // Strips the trailing comma that refreshGridView appends: "a,b," becomes "a,b",
                // and an empty buffer gives "".
                if (sb.toString().length() > 0) {
                    ID = sb.toString().substring(0, sb.toString().length() - 1);
                } else {
                    ID = "";
                }
                intent.putExtra("ID", ID);
                // JSON carries the id list and GRIDNAME the grid rows serialized with Gson; sb,
                // rtnlist and the grid all come from the same refreshGridView pass, so they stay
                // in step.
                intent.putExtra("JSON", rtnlist);
                intent.putExtra("GRIDNAME", Tools.mGson().toJson(shenGridAdapter.getPeople()));
                // Result code 303 is what the caller receives alongside these extras.
                setResult(303, intent);
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_qunzu:
                Intent intent = new Intent();
                intent.setClass(this, QunZuSelectActivity.class);
                // Request code 400 is matched in onActivityResult.
                startActivityForResult(intent, 400);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("dong", "requestCode=" + requestCode + "====" + resultCode + "==" + data);
        switch (requestCode){

            case 400:
                // Both the request code and the result code must be 400 before the returned
                // contacts are used.
                if(resultCode == 400 && data!= null ){    //群组处理回调
                    JSONArray ja = null;
                    try {
                        // If the extra is not a valid JSON array, ja stays null and nothing is
                        // merged, but the event below is still posted with the unchanged map.
                        ja = new JSONArray(data.getStringExtra("Lianxiren"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (ja != null) {
                        for(int i = 0;i<ja.length();i++){
                            try {
                                // Each entry maps CONTACTS_ID to NAME; a repeated id overwrites
                                // the earlier name, and a malformed element is skipped while the
                                // rest continue.
                                Const.selected.put(ja.getJSONObject(i).getString("CONTACTS_ID"),ja.getJSONObject(i).getString("NAME"));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                    // Posted sticky, so onMessageEvent receives it whether or not the activity is
                    // registered at this moment.
                    EventBus.getDefault().postSticky(new MessageEvent<HashMap<String, String>>("result", Const.selected));
                }
                break ;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static selection held by GroupSelectAdapter when this screen is destroyed.
        GroupSelectAdapter.selected.clear();

    }

    /**
     * Both are replaced on every refreshGridView call and read only by the confirm action.
     */
    ArrayList<String> rtnlist = new ArrayList<>();
    StringBuffer sb = new StringBuffer();
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_select, menu);
        MenuItem item = menu.findItem(R.id.backUp);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setMaxWidth(650);
        searchView.setQueryHint("请输入搜索内容");
        searchView.setIconified(true);
        SearchView.SearchAutoComplete et = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        et.setHint("请输入搜索内容");
        et.setHintTextColor(Color.WHITE);
        et.setTextColor(Color.WHITE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // An empty query restores the full tree through the same handler path, so the tree
                // is rebuilt in one place only.
                if (TextUtils.isEmpty(newText)) {
                    Message msg = handler.obtainMessage();
                    msg.obj = mListData;
                    msg.arg1 = ++searches;
                    handler.sendMessage(msg);
                    return false;
                }
                // Non-empty queries walk all four levels on a pool thread, then hand the result to
                // the handler because the adapter must be updated on the main thread.
                final int search = ++searches;
                Tools.cachedThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        List<ListDataBean> listDatas = new ArrayList<>();
                        // Matches are collected flat at any depth using a case-sensitive substring
                        // test. For example, if a level-2 name and one of its level-3 children
                        // both contain the query, both land in the list as separate entries.
                        for (int i = 0; i < mListData.size(); i++) {
                            ListDataBean node1 = mListData.get(i);
                            if (node1.getNAME().contains(newText)) {
                                listDatas.add(node1);
                            }
                            for (ListDataBean node2 : node1.getSUBNODE()) {
                                if (node2.getNAME().contains(newText)) {
                                    listDatas.add(node2);
                                }
                                for (ListDataBean node3 : node2.getSUBNODE()) {
                                    if (node3.getNAME().contains(newText)) {
                                        listDatas.add(node3);
                                    }
                                    for (ListDataBean node4 : node3.getSUBNODE()) {
                                        if (node4.getNAME().contains(newText)) {
                                            listDatas.add(node4);
                                        }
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
    /** Counts the queries typed; the handler shows only the latest one's result. */
    int searches;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 != searches) return;
            List<ListDataBean> obj = (List<ListDataBean>) msg.obj;
            treeRecyclerAdapter.setDatas(ItemHelperFactory.createTreeItemList(obj, ProvinceItemParent.class, null));
            rv_content.setAdapter(treeRecyclerAdapter);
            // An empty result also cleans the item manager so no rows from the previous tree
            // remain.
            if (obj.size() == 0) {
                treeRecyclerAdapter.getItemManager().clean();
            }
        }
    };
    /**
     * Last map received from an event; cleared in onStop when the picker closes.
     */
    private HashMap<String, String> mRes;


    /**
     * Sticky and MAIN: runs on the main thread and, on registration, receives the most recent
     * sticky MessageEvent.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Every action, listed or not, treats the payload as an id-to-name map and rebuilds the
        // grid from it.
        if(event.getAction().equals("mailList")) {
            mRes = (HashMap<String, String>) event.getT();
            refreshGridView(mRes);
        } else if(event.getAction().equals("mailList2")) {
            mRes = (HashMap<String, String>) event.getT();
            refreshGridView(mRes);
        } else if(event.getAction().equals("mailList0")) {
            mRes = (HashMap<String, String>) event.getT();
            refreshGridView(mRes);
        } else if(event.getAction().equals("result")) {
            mRes = (HashMap<String, String>) event.getT();
            refreshGridView(mRes);
        } else if(event.getAction().equals("getMap")) {
            mRes = (HashMap<String, String>) event.getT();
            refreshGridView(mRes);
        } else {
            mRes = (HashMap<String, String>) event.getT();
            refreshGridView(mRes);
        }

    }

    /**
     * The parameter shadows the field of the same name. Rows, the id string and the id list are
     * rebuilt from scratch on each call, so removed entries disappear from all three.
     */
    private void refreshGridView(HashMap<String, String> mRes) {
        mArrayList = new ArrayList<>();
        sb = new StringBuffer();
        rtnlist = new ArrayList<>();
        // HashMap iteration order is unspecified, so both the grid order and which entries survive
        // the limit below follow that order.
        for (Map.Entry<String, String> item : mRes.entrySet()) {

            if(Const.PAGE_SHENHE){
                  // The limit is the first element of Const.list_num_sh parsed as an int. With "2"
                  // and three entries, the first two iterated are kept and the third is dropped
                  // from the grid and the result, but it stays in the map.
                  if(mArrayList.size()<Integer.parseInt(Const.list_num_sh.get(0))){  //审核接收人限制
                      mArrayList.add(new String[]{item.getKey(), item.getValue()});
                      sb.append(item.getKey() + ",");
                      rtnlist.add(item.getKey());
                  }
            }else{
                mArrayList.add(new String[]{item.getKey(), item.getValue()});
                sb.append(item.getKey() + ",");
                rtnlist.add(item.getKey());
            }
        }
        // The adapter receives the new list, then is notified so the grid redraws with it.
        shenGridAdapter.setPeople(mArrayList);
        shenGridAdapter.notifyDataSetChanged();
    }

}
