/*
 * Searches the locally stored contact tree: the tree is parsed once at start, shown in a
 * six-column grid, and filtered as the query text changes. Filtering runs on a shared pool thread
 * and posts its list to a main-thread handler, which keeps only the newest query's result by
 * checking the searches counter. A static flag in Const is set while the activity exists and
 * cleared in onDestroy.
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

import com.alibaba.fastjson.JSON;
import com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.look_file.Const;
import com.lk.zh.main.langkunzw.look_file.ListDataBean;
import com.lk.zh.main.langkunzw.look_file.ProvinceItemParent;
import com.lk.zh.main.langkunzw.look_file.Test;
import com.lk.zh.main.langkunzw.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 */
public class SearchActivity extends AppCompatActivity {
    Toolbar toolbar;
    private List<ListDataBean> mListData;
    private RecyclerView recyclerView;
    DataSharedPreferences sharedPreferences;


    private TreeRecyclerAdapter treeRecyclerAdapter = new TreeRecyclerAdapter();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Raised on creation and lowered only in onDestroy, so it stays set for the whole life of
        // this screen.
        Const.isSerach = true;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPreferences = DataSharedPreferences.getInstance(this);


        settingView();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem item = menu.findItem(R.id.backUp);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        searchView.setQueryHint("请输入搜索内容");
        // Opens the field expanded so typing can start at once.
        searchView.setIconified(false);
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
                // An empty query restores the full list through the handler with a fresh counter
                // value, so any earlier background result is discarded.
                if (TextUtils.isEmpty(newText)) {
                    Message message = handler.obtainMessage();
                    message.obj = mListData;
                    message.arg1 = ++searches;
                    handler.sendMessage(message);
                    return false;
                }

                // Captured before the thread starts so the result carries the number of the query
                // that produced it.
                final int search = ++searches;
                Tools.cachedThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        List<ListDataBean> listDatas = new ArrayList<>();
                        for (int i = 0; i < mListData.size(); i++) {
                            ListDataBean node1 = mListData.get(i);
                            // A node matches when NAME, CELLPHONE or PHONE contains the text. For
                            // example, "138" matches a node whose cell phone holds those digits
                            // even if its name does not. Each of the four levels is checked
                            // separately, so a parent and its child can both be listed.
                            if (node1.getNAME().contains(newText) || node1.getCELLPHONE().contains(newText) || node1.getPHONE().contains(newText)) {
                                listDatas.add(node1);
                            }

                            for (ListDataBean node2 : node1.getSUBNODE()
                                    ) {
                                if (node2.getNAME().contains(newText) || node2.getCELLPHONE().contains(newText) || node2.getPHONE().contains(newText)) {
                                    listDatas.add(node2);
                                }

                                for (ListDataBean node3 : node2.getSUBNODE()
                                        ) {
                                    if (node3.getNAME().contains(newText) || node3.getCELLPHONE().contains(newText) || node3.getPHONE().contains(newText)) {
                                        listDatas.add(node3);
                                    }

                                    for (ListDataBean node4 : node3.getSUBNODE()
                                            ) {
                                        if (node4.getNAME().contains(newText) || node4.getCELLPHONE().contains(newText) || node4.getPHONE().contains(newText)) {
                                            listDatas.add(node4);
                                        }
                                    }
                                }
                            }
                        }
                        // Sending through the main-thread handler moves the filtered list back to
                        // the UI thread.
                        Message message = handler.obtainMessage();
                        message.obj = listDatas;
                        message.arg1 = search;
                        handler.sendMessage(message);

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

            // Drops a stale result: if query 3 was typed while query 2 was still filtering, the
            // message tagged 2 is ignored.
            if (msg.arg1 != searches) return;
            List<ListDataBean> listDatas = (List<ListDataBean>) msg.obj;
            treeRecyclerAdapter.setDatas(ItemHelperFactory.createTreeItemList(listDatas, ProvinceItemParent.class, null));//构造数据
            recyclerView.setAdapter(treeRecyclerAdapter);
            // With no matches, clean() empties every node left in the item manager.
            if (listDatas.size() == 0)
                treeRecyclerAdapter.getItemManager().clean();//清空所有节点
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Hides the keyboard before the screen closes.
                Tools.closeInputMethod(this);
                finish();
                break;
        }
        // Passes every item to the superclass, so the result comes from its handling.
        return super.onOptionsItemSelected(item);
    }

    private void settingView() {
        recyclerView = (RecyclerView) findViewById(R.id.contentView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // refreshData uses recyclerView, so it must be called after the view is found and
        // configured.
        refreshData();
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        //获取本地存储的数据
        String data3 = sharedPreferences.getData3();
        Test test = JSON.parseObject(data3, Test.class);
        // mListData stays unfiltered and is the source for every search and for restoring the tree
        // on empty text.
        mListData = test.getListData();

        treeRecyclerAdapter.setDatas(ItemHelperFactory.createTreeItemList(mListData, ProvinceItemParent.class, null));//构造数据
        recyclerView.setAdapter(treeRecyclerAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Const.isSerach = false;
    }
}
