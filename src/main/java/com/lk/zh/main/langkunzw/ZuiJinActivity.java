/*
 * Lists recently contacted people, newest first, from a JSON array stored in shared preferences.
 * The list is rebuilt on every resume and again after each contact dialog closes, so changes made
 * elsewhere or inside the dialog show up. Tapping a row opens a contact dialog for that entry. An
 * empty view appears when nothing is stored.
 */
package com.lk.zh.main.langkunzw;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lk.zh.main.langkunzw.adapter.ZuiJinAdapter;
import com.lk.zh.main.langkunzw.look_file.ListDataBean;
import com.lk.zh.main.langkunzw.utils.SharedPreferenceUtils;
import com.lk.zh.main.langkunzw.view.DialogTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 常用联系人：最近拨号、短信、交流过的人，最新的在前
 */
public class ZuiJinActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    Toolbar toolbar;
    TextView maintitle;
    ListView zuijin_listview;
    ZuiJinAdapter zuiJinAdapter;
    /**
     * Holds the reversed list that the adapter shows, so row positions from onItemClick index
     * straight into it. Each load replaces the list rather than changing it.
     */
    List<ListDataBean> zui_jin = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zui_jin);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText("常用联系人");
        zuijin_listview = (ListView) findViewById(R.id.zuijin_listview);
        zuijin_listview.setEmptyView(findViewById(R.id.zuijin_empty));
        zuijin_listview.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up entries added while another screen was
        // in front.
        loadZuiJin();
    }

    /**
     * 读取最近联系人，存的顺序是最新的在后
     */
    private void loadZuiJin() {
        // Starting empty means a missing or blank preference gives an empty list, and the empty
        // view then appears.
        zui_jin = new ArrayList<>();
        String json = SharedPreferenceUtils.getFromSharedPreference(this, "zui_jin");
        if (!TextUtils.isEmpty(json)) {
            zui_jin = JSON.parseArray(json, ListDataBean.class);
            // The stored order is oldest first; for example, stored [A, B, C] is shown as C, B, A.
            Collections.reverse(zui_jin);
        }
        // A new adapter is built on each load instead of notifying the old one, because the list
        // object itself has been replaced.
        zuiJinAdapter = new ZuiJinAdapter(this, zui_jin);
        zuijin_listview.setAdapter(zuiJinAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlertDialog dialog = DialogTools.viewTel2(this, R.layout.expandable_dialog, zui_jin.get(position), new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves key events, including back, to the dialog's default
                // handling.
                return false;
            }
        });
        //弹框里的操作会更新最近联系人
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadZuiJin();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
