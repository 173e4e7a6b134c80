/*
 * Contact picker over an address-book tree read from stored preferences. The tree adapter holds
 * the selection map, and each change reaches this activity through refrash. That call rebuilds the
 * chosen-people grid, the comma-joined id string and the id list from the map. Tapping a grid
 * entry removes it from the map and rebuilds everything the same way. The confirm menu item
 * returns those values with result code 300, while home closes without setting a result.
 */
package com.lk.zh.main.langkunzw.select_group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.model.SerMap;
import com.lk.zh.main.langkunzw.select_adapter.GridAdapter;
import com.lk.zh.main.langkunzw.select_adapter.GroupSelectAdapter;
import com.lk.zh.main.langkunzw.utils.GroupSelectListener;
import com.lk.zh.main.langkunzw.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择联系人：通讯录树中勾选人员（memberAccounts 限制人数），确定后以 300 返回
 * ID（逗号分隔）、GRIDNAME（[[id,name],…]）和 JSON（id 列表）
 */
public class JianBaoSelectActivity extends AppCompatActivity implements GroupSelectListener, AdapterView.OnItemClickListener {
    private DataSharedPreferences sharedPreferences;
    private Toolbar toolbar;
    private TextView maintitle, select_title;
    private ExpandableListView tree_view_simple;
    private GroupSelectAdapter groupSelectAdapter;
    private GridView gridview;
    private GridAdapter gridAdapter;
    private String title;
    //最多可选人数，-1 不限
    private int memberAccounts;
    /**
     * 已选人员 {id, name}，顺序与 gridview 一致
     */
    private ArrayList<String[]> mArrayList = new ArrayList<>();
    /**
     * Ids in map order, returned as the JSON extra.
     */
    ArrayList<String> rtnlist = new ArrayList<>();
    /**
     * Each id followed by a comma, e.g. "a,b,"; the trailing comma is cut on confirm.
     */
    StringBuffer sb = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // -1 when the caller passes no limit; the title text shows the limit only when it is
        // positive.
        memberAccounts = intent.getIntExtra("memberAccounts", -1);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText(title);
        select_title = (TextView) findViewById(R.id.select_title);
        sharedPreferences = DataSharedPreferences.getInstance(this);

        gridview = (GridView) findViewById(R.id.gridview);
        gridAdapter = new GridAdapter(this);
        gridview.setAdapter(gridAdapter);
        gridview.setOnItemClickListener(this);

        tree_view_simple = (ExpandableListView) findViewById(R.id.tree_view_simple);
        groupSelectAdapter = new GroupSelectAdapter(getGroup(), this);
        groupSelectAdapter.setMode(GroupSelectAdapter.Mode.Select);
        groupSelectAdapter.setMemberAccounts(memberAccounts);
        //选中集合是静态的，每次打开重新建立（按选择顺序排列）
        groupSelectAdapter.setSelected(new LinkedHashMap<String, String>());
        // A SerMap under KEY pre-fills the selection, so earlier choices show as ticked; its
        // entries join the new map in that map's iteration order.
        SerMap serMap = (SerMap) intent.getSerializableExtra("KEY");
        if (serMap != null) {
            groupSelectAdapter.getSelected().putAll(serMap.getMap());
        }
        tree_view_simple.setAdapter(groupSelectAdapter);
        //第一层里的人员直接勾选，部门展开
        tree_view_simple.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                try {
                    JSONObject jb = (JSONObject) groupSelectAdapter.getGroup(groupPosition);
                    // Group rows of type p are people: they go to imgUoload with their state icon,
                    // and returning true stops the row from expanding.
                    if ("p".equals(jb.getString("P_O"))) {
                        groupSelectAdapter.imgUoload((ImageView) v.findViewById(R.id.state), jb);
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        // Fills the grid with any pre-filled selection before the user acts.
        refreshGridView(groupSelectAdapter.getSelected());
    }

    /**
     * 通讯录树（getData3）。适配器只展开三层，所以列表从第一层单位的下属开始，
     * 第一层的人员保留在列表里。
     */
    private JSONArray getGroup() {
        JSONArray group = new JSONArray();
        try {
            JSONArray listData = new JSONObject(sharedPreferences.getData3()).getJSONArray("listData");
            // Flattens one level: a top-level person is kept as a row, and a top-level unit is
            // replaced by its SUBNODE children. For example, [person A, unit U{SUBNODE:[d1,d2]}]
            // gives [A, d1, d2].
            for (int i = 0; i < listData.length(); i++) {
                JSONObject node = listData.getJSONObject(i);
                if ("p".equals(node.getString("P_O"))) {
                    group.put(node);
                } else {
                    JSONArray subnode = node.getJSONArray("SUBNODE");
                    for (int j = 0; j < subnode.length(); j++) {
                        group.put(subnode.getJSONObject(j));
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error ends parsing and returns the rows gathered so far, possibly none.
            e.printStackTrace();
        }
        return group;
    }

    @Override
    public void refrash(HashMap<String, String> selectMap) {
        refreshGridView(selectMap);
    }

    /**
     * 根据选中集合刷新已选人员、返回的 id 串和 id 列表
     */
    private void refreshGridView(HashMap<String, String> selectMap) {
        // All three outputs are rebuilt from scratch so they always match the map; their order is
        // the map's iteration order, which for the LinkedHashMap set in onCreate is selection
        // order.
        mArrayList = new ArrayList<>();
        sb = new StringBuffer();
        rtnlist = new ArrayList<>();
        for (Map.Entry<String, String> item : selectMap.entrySet()) {
            mArrayList.add(new String[]{item.getKey(), item.getValue()});
            sb.append(item.getKey() + ",");
            rtnlist.add(item.getKey());
        }
        // For example, 2 chosen with a limit of 5 shows 已选择 2 人（最多5人）; with -1 the bracketed part
        // is omitted.
        select_title.setText("已选择 " + mArrayList.size() + " 人" + (memberAccounts > 0 ? "（最多" + memberAccounts + "人）" : ""));
        gridAdapter.setPeople(mArrayList);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * 点击已选人员取消选择
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mArrayList, which is in grid order. Removing by id and notifying the
        // tree adapter keeps the tree's ticks in step with the grid.
        groupSelectAdapter.getSelected().remove(mArrayList.get(position)[0]);
        groupSelectAdapter.notifyDataSetChanged();
        refreshGridView(groupSelectAdapter.getSelected());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_confirm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Tools.closeInputMethod(this);
                finish();
                break;
            case R.id.xuanze:
                Intent intent = new Intent();
                String ID;
                //去掉末尾的逗号
                if (sb.toString().length() > 0) {
                    ID = sb.toString().substring(0, sb.toString().length() - 1);
                } else {
                    ID = "";
                }
                intent.putExtra("ID", ID);
                intent.putExtra("JSON", rtnlist);
                // The grid's people, as set by refreshGridView, serialised by Gson into an array
                // of [id, name] pairs.
                intent.putExtra("GRIDNAME", Tools.mGson().toJson(gridAdapter.getPeople()));
                // Result code 300 rather than RESULT_OK.
                setResult(300, intent);
                finish();
                break;
        }
        // Every item also reaches the superclass, including home and confirm after they have been
        // handled here.
        return super.onOptionsItemSelected(item);
    }
}
