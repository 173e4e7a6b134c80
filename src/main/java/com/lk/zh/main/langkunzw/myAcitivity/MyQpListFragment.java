/*
 * Shows a pull-to-refresh list of document records from one of three endpoints and opens a detail
 * screen when a row is tapped. refrash picks the endpoint from type and flag and sends the current
 * page number with the stored token. The OkHttp callbacks turn each outcome into a Message code
 * for handler, which passes successful bodies to getListData. pageNum is the shared paging state:
 * a pull-down or a returning detail screen resets it to 0, scroll loading adds one, and
 * getListData replaces or appends rows by its value when the reply arrives.
 */
package com.lk.zh.main.langkunzw.myAcitivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.adapter.ShenPiAdapter;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshBase;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshListView;
import com.lk.zh.main.langkunzw.work.WenJianActivity;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQpListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * mPullListView wraps the ListView; listview and listView below both end up holding its same
     * refreshable view.
     */
    private PullToRefreshListView mPullListView;
    private ListView listview;
    private ListView listView;

    /**
     * Stores flag and type in the arguments Bundle, where onCreate reads them back; type decides
     * the receiveFile branch versus the other endpoint, and flag picks the request within it.
     */
    public static MyQpListFragment getInstance(int flag, String type) {
        MyQpListFragment myWorkFragment = new MyQpListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("flag", flag);
        bundle.putString("type", type);
        myWorkFragment.setArguments(bundle);
        return myWorkFragment;
    }

    private String TAG = "MyQpListFragment";
    private View rootView = null;
    /**
     * Zero-based page sent with each request and read again by getListData when the reply is
     * handled.
     */
    private int flag, pageNum = 0;
    private String token, type;//type为收文和发文
    private DataSharedPreferences sharedPreferences;
    private HashMap<String, String> param;
    private ShenPiAdapter shenPiAdapter;
    private LoadingWindow loading;
    AlertDialog alertDialog;
    /**
     * The Handler is bound to the looper of the thread that creates the fragment, so the network
     * callbacks post here instead of touching views. msg.what holds 201 for a 200 reply, 500 for a
     * transport failure, or the raw HTTP code otherwise.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201:
                    getListData(msg.obj);
                    break;
                // Also reached by an HTTP 500 reply, since onResponse passes non-200 codes through
                // unchanged; both refresh indicators are stopped and scroll loading is turned off.
                case 500:
                    ToastUtils.show("获取数据失败,请稍后再试");
                    setLastUpdateTime();
                    mPullListView.onPullDownRefreshComplete();
                    mPullListView.onPullUpRefreshComplete();
                    mPullListView.setHasMoreData(false);
                    break;
                case 301:
                    // The key listener returns false, so it consumes no key presses and the
                    // dialog's own key handling goes on.
                    alertDialog = DialogTools.LoginAgain(getActivity(), new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return false;
                        }
                    });
                    alertDialog.show();
                    break;
                case 307:
                    ToastUtils.show("网络异常");
                    break;
                // Any other code, for example a 404 reply, is shown as its bare number.
                default:
                    ToastUtils.show("" + msg.what);
                    break;
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, flag stays 0 and type stays null.
        sharedPreferences = DataSharedPreferences.getInstance(getContext());
        if (getArguments() != null) {
            flag = getArguments().getInt("flag");
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The token is re-read from the stored user JSON on every view creation; a parse failure
        // is only logged and leaves the previous token, or null on first use.
        try {
            JSONObject jb = new JSONObject(sharedPreferences.getUser());
            token = jb.getString("TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The inflated view is kept across view recreation, so initView and its first load run
        // once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_qp, container, false);
            initView();
        }
        return rootView;
    }

    private void initView() {
        loading = new LoadingWindow(getActivity(), R.style.loading);
        mPullListView = (PullToRefreshListView) rootView.findViewById(R.id.pullListView);
        listView = mPullListView.getRefreshableView();
        // The next page is requested by scrolling to the end of the list rather than by pulling
        // up.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        listview = mPullListView.getRefreshableView();
        listview.setDivider(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        listview.setDividerHeight(20);
        shenPiAdapter = new ShenPiAdapter(getActivity());
        listview.setAdapter(shenPiAdapter);
        listview.setOnItemClickListener(this);

        mPullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Restarting at page 0 makes getListData replace the rows instead of
                        // appending.
                        pageNum = 0;
                        refrash("true");
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Asks for the following page, e.g. 0 becomes 1, and its rows are appended
                        // to those already shown.
                        pageNum = pageNum + 1;
                        refrash("false");
                    }
                });
        // Initial load: page 0 with the same "true" argument a pull-down uses.
        setLastUpdateTime();
        mPullListView.setHasMoreData(true);
        refrash("true");
    }

    public void refrash(String isRun) {
        // Three request shapes: receiveFile with flag 1 passes the flag, receiveFile with flag 2
        // omits it, and any other type passes a zero-prefixed status. A receiveFile flag other
        // than 1 or 2 sends nothing, so no message reaches the handler.
        if (type.equals("receiveFile")) {
            if (flag == 1) {
                OkHttpUtils.getInstane().QphttpGet("https://203.0.113.10:30811/app/zfbdocApp/docList.do", TAG, isRun, String.valueOf(flag), pageNum + "", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(500);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Message msg = handler.obtainMessage();
                        // A 200 reply becomes 201 so the handler routes it to getListData; the
                        // body is read inside the callback whatever the code.
                        msg.what = response.code() == 200 ? 201 : response.code();
                        msg.obj = response.body().string();
                        handler.sendMessage(msg);
                        call.cancel();
                    }
                }, token);
            } else if (flag == 2) {
                OkHttpUtils.getInstane().SHhttpGet("https://203.0.113.10:30811/app/zfbdocApp/yfsList.do", TAG, isRun, pageNum + "", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(500);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Message msg = handler.obtainMessage();
                        msg.what = response.code() == 200 ? 201 : response.code();
                        msg.obj = response.body().string();
                        handler.sendMessage(msg);
                        call.cancel();
                    }
                }, token);
            }
        } else {
            param = new HashMap<>();
            // Status is the flag with a leading zero, e.g. flag 3 gives "03"; the same string is
            // sent as STATUS to WenJianActivity on a tap.
            param.put("status", "0" + String.valueOf(flag));
            param.put("pageNum", pageNum + "");
            OkHttpUtils.getInstane().fwhttpGet("https://203.0.113.10:30811/app/zfbSendDocApp/docList.do", TAG, isRun, "0" + String.valueOf(flag), pageNum + "", new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.sendEmptyMessage(500);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message msg = handler.obtainMessage();
                    msg.what = response.code() == 200 ? 201 : response.code();
                    msg.obj = response.body().string();
                    handler.sendMessage(msg);
                    call.cancel();
                }
            }, token);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cached rootView from its old parent lets onCreateView return it again into
        // a new container.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {

            // Items are the JSONObjects the adapter holds, so the put below edits the shown row in
            // place. A missing key makes getString throw, and the catch then skips starting the
            // activity.
            JSONObject jb = (JSONObject) shenPiAdapter.getItem(i);
            Intent intent = new Intent();
            if (type.equals("receiveFile")) {
                intent.setClass(getActivity(), QianPiDetailActivity.class);
                intent.putExtra("DJID", jb.getString("DJID"));
                intent.putExtra("CJRID", jb.getString("CJRID"));
                intent.putExtra("DJ_TYPE", jb.getString("DJ_TYPE"));
                intent.putExtra("TOKEN", token);
                intent.putExtra("type", type);
                intent.putExtra("flag", String.valueOf(flag));
                if (!jb.isNull("EXAMINE")) {
                    // An unread marker is switched to "Y" once, and the stored receive count drops
                    // by one, e.g. 5 to 4. Because the row object itself changes, a second tap
                    // does not lower the count again.
                    if (jb.getString("EXAMINE").contains("N")) {
                        jb.put("EXAMINE", "Y");
                        shenPiAdapter.notifyDataSetChanged();
                        sharedPreferences.add_swsh(sharedPreferences.getQpSw() - 1);
                    }
                }
            } else {
                intent.setClass(getActivity(), WenJianActivity.class);
                intent.putExtra("DJID", jb.getString("DJID"));
                intent.putExtra("TOKEN", token);
                intent.putExtra("type", type);
                intent.putExtra("DJ_TYPE", jb.getString("DJ_TYPE"));
                intent.putExtra("STATUS", "0" + String.valueOf(flag));
                if (!jb.isNull("EXAMINE")) {
                    // The other branch checks for "W" instead of "N" and lowers a separate stored
                    // count.
                    if (jb.getString("EXAMINE").contains("W")) {
                        jb.put("EXAMINE", "Y");
                        shenPiAdapter.notifyDataSetChanged();
                        sharedPreferences.add_qpfw(sharedPreferences.getQpFw() - 1);
                    }
                }

            }
            // Request code 2010 is matched in onActivityResult to reload the list.
            startActivityForResult(intent, 2010);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * obt is the response body string passed from the network callback through the handler.
     */
    public void getListData(Object obt) {
        boolean isNext = false;
        try {
            JSONObject jb = new JSONObject(obt.toString());
            if (jb.getBoolean("success")) {
                // pageNum is read as it stands now: page 0 swaps in the whole array, while later
                // pages append, e.g. 10 rows on page 1 after 20 gives 30.
                if (pageNum == 0) {
                    shenPiAdapter.setMap(jb.getJSONArray("listData"));
                    shenPiAdapter.notifyDataSetInvalidated();
                } else {
                    JSONArray ja = jb.getJSONArray("listData");
                    for (int i = 0; i < jb.getJSONArray("listData").length(); i++) {
                        shenPiAdapter.getMap().put(ja.getJSONObject(i));
                    }
                    shenPiAdapter.notifyDataSetChanged();
                }
                // hasNext from the reply decides whether scroll loading stays enabled.
                isNext = jb.getBoolean("hasNext");
            } else {
                isNext = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs for a successful reply, for success=false and for a JSON error alike; in the
            // last two cases isNext stays false, turning off further loading.
            setLastUpdateTime();
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
            mPullListView.setHasMoreData(isNext);
        }
    }

    private void setLastUpdateTime() {
        // Shows the current time as HH:mm:ss in the refresh header.
        mPullListView
                .setLastUpdatedLabel(Tools.getSimpleTime(new Date(), "HH:mm:ss"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 2010; any other result, such as RESULT_CANCELED, leaves the list as
        // it is.
        if (requestCode == 2010 && resultCode == 2010) {
            pageNum = 0;
            refrash("true");
        }
    }
}
