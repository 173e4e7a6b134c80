/*
 * Shows a paged, searchable list of items fetched by POST from the server, with pull-down refresh
 * and scroll-to-load-more. refrash builds each request from the shared pageNum and searchStr
 * fields. The OkHttp callback forwards the HTTP status and body to mHandler, which passes
 * successful bodies to loginReturn to replace or extend the adapter's JSON array. The unread count
 * in DataSharedPreferences is reset from each first-page response and lowered by one when an
 * unread item is opened. Back and the home arrow both finish with result code 1950.
 */
package com.lk.zh.main.langkunzw.work;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.adapter.DuBanAdapter;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshBase;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshListView;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DuBanActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, View.OnClickListener {

    TextView maintitle;
    Toolbar toolbar;

    DataSharedPreferences sharedPreferences;
    PullToRefreshListView mPullListView;
    ListView listview;
    String TAG = "DuBanActivity";
    /**
     * Access token read from the stored user JSON in onCreate and sent with every list request; it
     * stays null if that JSON can't be parsed or has no TOKEN.
     */
    String token;
    DuBanAdapter duBanAdapter;

    /**
     * Rebuilt on each refrash call, so keys from an earlier request, such as an old searchStr,
     * never carry over.
     */
    HashMap<String, String> param;

    SearchView search;
    TextView textViewSearch;
    /**
     * 页数
     */
    int pageNum = 0;
    /**
     * Current search text, kept in step with the box by onQueryTextChange; while it is empty, no
     * searchStr parameter is sent.
     */
    String searchStr = "";

    private LoadingWindow loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_du_ban);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        loading = new LoadingWindow(this, R.style.loading);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText("工作督办");
        mPullListView = (PullToRefreshListView) findViewById(R.id.listview);
        searchStyle();

        // The token must be read before initData, because initData issues the first request and
        // that request needs the token.
        try {
            token = new JSONObject(sharedPreferences.getUser()).getString("TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initData();
    }

    private void searchStyle() {

        search = (SearchView) findViewById(R.id.search);
        // 设置查询按钮监听
        search.setOnQueryTextListener(this);
        // 设置是否显示搜索按钮
        search.setSubmitButtonEnabled(false);

        // 获取搜索图标
        int imgId = search.getContext().getResources()
                .getIdentifier("android:id/search_mag_icon", null, null);

        // The magnifier icon is found by the platform's internal id name and made clickable, so
        // tapping it runs the same search as submitting the query.
        ImageView searchButton = (ImageView) search.findViewById(imgId);
        // 设置搜索图标的样式
        searchButton.setImageResource(R.mipmap.tongxun_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading.shows("搜索中请稍后...");
                search.clearFocus();
                // A search always restarts at page 0, so loginReturn replaces the list instead of
                // appending to it.
                pageNum = 0;
                refrash("true");
            }
        });
        search.setIconifiedByDefault(false);
        int id = search.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        textViewSearch = (TextView) search.findViewById(id);
        ViewGroup.LayoutParams layoutParams = textViewSearch.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 设置SearchView内输入框的高度
        textViewSearch.setLayoutParams(layoutParams);
        // 设置SearchView内输入字体的颜色
        textViewSearch.setTextColor(getResources().getColor(android.R.color.black));
        // 设置SearchView内输入提示字体的颜色
        textViewSearch.setHintTextColor(getResources().getColor(R.color.colorGray3));
    }

    private void initData() {
        // More rows load when the list is scrolled to its end, not by a pull-up gesture.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        listview = mPullListView.getRefreshableView();
        listview.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listview.setDividerHeight(5);
        duBanAdapter = new DuBanAdapter(this);
        listview.setAdapter(duBanAdapter);
        listview.setOnItemClickListener(this);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            // 刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down drops any search and reloads the unfiltered first page.
                pageNum = 0;
                searchStr = "";
                textViewSearch.setText(searchStr);
                refrash("true");
            }

            // 加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Moves to the next page. For example, after page 0 this requests page 1, and
                // loginReturn appends its rows.
                pageNum++;
                refrash("false");
            }
        });
        setLastUpdateTime();
        // Load-more stays off until a response reports hasNext.
        mPullListView.setHasMoreData(false);
        refrash("true");
    }

    /**
     * isrun is sent as the refresh parameter: "true" for a first-page reload and "false" for a
     * next page. The call is asynchronous, and its result arrives through callBack.
     */
    private void refrash(String isrun) {
        param = new HashMap<String, String>();
        param.put("refresh", isrun);
        param.put("pageNum", pageNum + "");
        if (!TextUtils.isEmpty(searchStr)) {
            param.put("searchStr", searchStr);
        }
        OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/inspect/list.do", param, TAG, callBack, token);
    }

    // 刷新刷新时间
    private void setLastUpdateTime() {
        String text = Tools.getSimpleTime(new Date(), "HH:mm:ss");
        mPullListView.setLastUpdatedLabel(text);
    }


    /**
     * These callbacks may run off the main thread, so each one only posts a Message to mHandler,
     * which does all the UI work.
     */
    private okhttp3.Callback callBack = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            // The HTTP status becomes msg.what. Transport failures also post 500, so they share
            // the server-error branch.
            msg.what = response.code();
            // The body is read here, off the main thread, because string() blocks and the body can
            // be consumed only once.
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Whatever the status, the loading dialog and both refresh indicators are stopped
            // first.
            loading.dissmiss();
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
            switch (msg.what) {
                case 200:// 回传成功
                    loginReturn(msg.obj);
                    break;
                case 201:
                    break;
                case 301:
                    // A 301 status logs the user out and closes this list.
                    Tools.logout();
                    finish();
                    break;
                case 307:
                    ToastUtils.show("网络异常");
                    break;
                case 500:
                    Toast.makeText(DuBanActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                    setLastUpdateTime();
                    mPullListView.onPullDownRefreshComplete();
                    mPullListView.onPullUpRefreshComplete();
                    mPullListView.setHasMoreData(false);
                    break;
                default:
                    // Any other status is shown to the user as its bare number.
                    Toast.makeText(DuBanActivity.this, msg.what+"", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Parses a 200 body. Page 0 replaces the adapter data and later pages append to it, and the
     * server's hasNext decides whether scroll loading stays on.
     */
    private void loginReturn(Object obj) {
        boolean hasNext = false;
        try {
            JSONObject rtn = new JSONObject(obj.toString());
            // The unread count is read only from first-page responses. If data or noReadCount is
            // missing, the JSONException jumps to finally, leaving the list unchanged and
            // hasMoreData false.
            if (pageNum == 0) {
                int noRead = rtn.getJSONObject("data").getInt("noReadCount");
                sharedPreferences.addDuBan(noRead);
            }
            if (rtn.getBoolean("success")) {
                if (pageNum == 0) {
                    // A first page replaces the whole array, so stale rows from an earlier search
                    // or page go away.
                    duBanAdapter.setMap(rtn.getJSONArray("listData"));
                    duBanAdapter.notifyDataSetInvalidated();
                } else {
                    // A later page is appended item by item. For example, 10 rows plus a next page
                    // of 10 gives 20.
                    JSONArray ja = rtn.getJSONArray("listData");
                    for (int i = 0; i < rtn.getJSONArray("listData").length(); i++) {
                        duBanAdapter.getMap().put(ja.getJSONObject(i));
                    }
                    duBanAdapter.notifyDataSetChanged();
                }
                // hasNext is read only on success; otherwise it stays false and scroll loading
                // stops.
                hasNext = rtn.getBoolean("hasNext");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a parse error, so the refresh indicators never stay spinning.
            setLastUpdateTime();
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
            mPullListView.setHasMoreData(hasNext);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        loading.shows("搜索中请稍后...");
        //从搜索版删除焦点
        search.clearFocus();
        pageNum = 0;
        refrash("true");
        // Returning false leaves the SearchView to do its own default handling of the submit.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke updates searchStr, but only emptying the box reloads at once; non-empty
        // text waits for a submit or an icon tap.
        searchStr = newText;
        if (searchStr.length() == 0) {
            pageNum = 0;
            refrash("true");
        }
        return false;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //从搜索框删除焦点
        search.clearFocus();
        Tools.closeInputMethod(this);
        JSONObject jb = (JSONObject) duBanAdapter.getItem(position);
        Intent intent = new Intent(this, DuBanXqActivity.class);
        try {
            // Before the detail opens, an unread item is marked read in the adapter's JSON and the
            // stored count drops by one, for example 3 to 2. If READSTATUS or INSPECTID is
            // missing, the exception stops the detail from opening.
            if (jb.getInt("READSTATUS") == 0) {
                jb.put("READSTATUS", 1);
                sharedPreferences.addDuBan(sharedPreferences.getDuBan() - 1);
                duBanAdapter.notifyDataSetChanged();
            }
            intent.putExtra("inspectId", jb.getString("INSPECTID"));
            // onActivityResult does nothing beyond super, so the list is not reloaded when the
            // detail returns.
            startActivityForResult(intent, 2111);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets result 1950 and finishes, but still passes the key to super.
            setResult(1950);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(1950);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
