/*
 * Shows one paged, searchable list of documents for a single status; newInstance stores that
 * status, the token and a type in the arguments. refrash posts the page number, the refresh flag,
 * the status and any search text, and callBack moves the reply onto mHandler, which stops the
 * refresh indicators and passes HTTP 200 bodies to loginReturn to replace or extend the adapter's
 * rows. pageNum and searchStr are shared: pull-down, search, clearing the query and a 2010 result
 * from the detail screen reset pageNum to 0, while pull-up increments it. Tapping a row opens
 * WenJianActivity for a result and, for unread rows, marks them read and lowers the stored unread
 * count.
 */
package com.lk.zh.main.langkunzw.fgm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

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

public class PlaceholderFragment extends Fragment implements AdapterView.OnItemClickListener,SearchView.OnQueryTextListener{
    private static final String ARG_SECTION_NUMBER = "section_number";
    private ListView listview;
    View rootView = null;
    PullToRefreshListView mPullListView;
    ListView listView;
    ShenPiAdapter shenPiAdapter;
    String TOKEN;
    String STATUS;
    int pageNum = 0;
    AlertDialog alertDialog;
    SearchView searchView;

    DataSharedPreferences sharedPreferences;
    String searchStr="";
    private String type;
    private Context mContext;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences= DataSharedPreferences.getInstance(getActivity());
        mContext=getActivity();
    }

    /**
     * Values go into the arguments Bundle rather than fields, so they survive when the framework
     * re-creates the fragment.
     */
    public static PlaceholderFragment newInstance(int sectionNumber,String STATUS,String TOKEN,String[]display,String type) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString("STATUS", STATUS);
        args.putString("TOKEN", TOKEN);
        args.putStringArray("display", display);
        args.putString("type",type);
        fragment.setArguments(args);
        return fragment;
    }
    String []display;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments are re-read on every call, but the views are built only once, while rootView
        // is still null.
        TOKEN = getArguments().getString("TOKEN");
        STATUS = getArguments().getString("STATUS");
        type=getArguments().getString("type");
        display=getArguments().getStringArray("display");
        if (null == rootView) {
            rootView = inflater.inflate(
                    R.layout.fragment_qian_pi_list, container, false);
            // The loading window must exist before the first request, because every handler
            // message dismisses it.
            loading = new LoadingWindow(getActivity(), R.style.loading);
            mPullListView = (PullToRefreshListView) rootView.findViewById(R.id.pullListView);
            listView = mPullListView.getRefreshableView();
            searchView = (SearchView) rootView.findViewById(R.id.search_qianpi);
                searchStyle();
            initData();
        }
        return rootView;
    }
    private void searchStyle() {
        //设置监听
        searchView.setOnQueryTextListener(this);
        //修改form提交事件
        searchView.setSubmitButtonEnabled(false);

        // The SearchView's internal magnifier and text views are found by their platform id names,
        // since those ids are not public R constants.
        int imgId = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchButton = (ImageView) searchView.findViewById(imgId);
        searchButton.setImageResource(R.mipmap.tongxun_search);
        // Tapping the magnifier runs the same search as submitting: first page, filtered by the
        // current searchStr.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading.shows("搜索中请稍后...");
                searchView.clearFocus();
                pageNum = 0;
                refrash("true");
                Tools.closeInputMethod(getActivity());
            }
        });
        //设置这一个搜索按钮是否在searchview内，若为true，则就在searchview里面，为false，就在外面
        searchView.setIconifiedByDefault(false);
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // Kept in a field so that pull-down can clear the visible query text.
        textViewSearch= (TextView) searchView.findViewById(id);
        ViewGroup.LayoutParams layoutParams=textViewSearch.getLayoutParams();
        layoutParams.height=    ViewGroup.LayoutParams.WRAP_CONTENT;
        textViewSearch.setLayoutParams(layoutParams);
        textViewSearch.setTextColor(getActivity().getResources().getColor(android.R.color.black));
        textViewSearch.setHintTextColor(getActivity().getResources().getColor(R.color.colorGray3));

    }
    TextView textViewSearch;
    private void initData() {

        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);

        listview = mPullListView.getRefreshableView();
        listview.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // The transparent divider only adds 20 px of spacing between cards.
        listview.setDividerHeight(20);
        shenPiAdapter = new ShenPiAdapter(getActivity());
        listview.setAdapter(shenPiAdapter);
        listview.setOnItemClickListener(this);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down drops any search filter and reloads from page 0.
                pageNum=0;
                searchStr = "";
                textViewSearch.setText(searchStr);
                refrash("true");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNum is incremented before the request, so the pages go 0, 1, 2…; loginReturn
                // appends whenever pageNum is not 0.
                pageNum++;
                refrash("false");
            }
        });
        setLastUpdateTime();
        // More data is assumed until the first reply's hasNext says otherwise.
        mPullListView.setHasMoreData(true);
        refrash("true");

    }
    HashMap<String,String>param;
    private void refrash( String isrun) {

         // A new map is built on each call. For example, after two pull-ups on status "03" with no
         // search, the request carries refresh=false, pageNum=2 and status=03; searchStr is added
         // only when it is non-empty.
         param=new HashMap<String, String>();
        param.put("refresh", isrun);
        param.put("pageNum", "" + pageNum);
        param.put("status",STATUS);
        if (!TextUtils.isEmpty(searchStr))
        {
            param.put("searchStr", searchStr);
        }
        // Every list request, whatever triggered it, reports to the same callBack.
        OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/documents/signList.do", param,"section_number",callBack, TOKEN);


    }

    private void setLastUpdateTime() {
        mPullListView.setLastUpdatedLabel(Tools.getSimpleTime(new Date(), "HH:mm:ss"));
    }

   LoadingWindow loading;
    //得到response
    private Callback callBack = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            // Unlike the version check in MyFragment, the HTTP status is passed through unchanged,
            // so 200 reaches loginReturn.
            msg.what = response.code();
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every outcome first hides the loading window and ends both refresh animations, so no
            // error path leaves the list stuck refreshing.
            loading.dissmiss();
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
            switch (msg.what) {
                case 200:
                    loginReturn(msg.obj);
                    break;

                case 500: // net error
                    Toast.makeText(mContext, R.string.error_network,
                            Toast.LENGTH_LONG).show();
                    setLastUpdateTime();
                	/* 停止刷新 */
                    mPullListView.onPullDownRefreshComplete();
                    mPullListView.onPullUpRefreshComplete();
                    // After a network failure, loading more stays off until a later successful
                    // reply sets it again from hasNext.
                    mPullListView.setHasMoreData(false);
                    break;

                case 301:
                    // A 301 reply shows a dialog asking the user to log in again.
                    alertDialog = DialogTools.LoginAgain(getActivity(), new DialogInterface.OnKeyListener()
                    {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                        {
                            return false;
                        }
                    });

                    alertDialog.show();
                    break;
                case 307: // 服务异常
                   ToastUtils.show("网络异常");
                    break;

                default:
                    // Any other status code is shown raw in a toast.
                    Toast.makeText(getActivity(), msg.what + "",
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void loginReturn(Object obj) {
        // Defaults to false, so a failed or unparsable reply stops further paging.
        boolean hasNext=false;
        try {
            JSONObject rtn=new JSONObject(obj.toString());
            // Only for status "03" and only on the first page, the server's readCount is stored as
            // the unread count; this runs before success is checked, and a missing field throws
            // and skips the list update.
            if ("03".equals(STATUS)&&pageNum==0)
            {
                int  noRead=rtn.getJSONObject("data").getInt("readCount");
                sharedPreferences.addQianPi(noRead);
            }

            if (rtn.getBoolean("success"))
            {
                if (pageNum==0)
                {
                    // Page 0 replaces the adapter's whole array; later pages add each listData
                    // item to the end of the existing array.
                    shenPiAdapter.setMap(rtn.getJSONArray("listData"));
                    shenPiAdapter.notifyDataSetInvalidated();
                }
                else
                {
                    JSONArray ja=rtn.getJSONArray("listData");
                    for (int i=0;i<rtn.getJSONArray("listData").length();i++)
                    {
                        shenPiAdapter.getMap().put(ja.getJSONObject(i));
                    }
                    shenPiAdapter.notifyDataSetChanged();
                }
                 hasNext=rtn.getBoolean("hasNext");
            }
            else
            {
                hasNext=false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            setLastUpdateTime();
                	/* 停止刷新 */
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
            mPullListView.setHasMoreData(hasNext);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject json = null;
        try {
            // The adapter's items are the JSONObjects from listData.
            json = (JSONObject) shenPiAdapter.getItem(position);

            Intent intent = new Intent();
            intent.setClass(getActivity(), WenJianActivity.class);
            intent.putExtra("DJID", json.getString("DJID"));
            intent.putExtra("DJ_TYPE", json.getString("DJ_TYPE"));
            intent.putExtra("TOKEN",TOKEN);
            intent.putExtra("STATUS",STATUS);
            intent.putExtra("type",type);
            if (!json.isNull("EXAMINE"))
            {
                // An EXAMINE value containing "N" marks an unread row: it is flipped to "Y" in
                // place, the list is redrawn and the stored unread count drops by one, for example
                // from 5 to 4.
                if (json.getString("EXAMINE").contains("N"))
                {
                    json.put("EXAMINE","Y");
                    shenPiAdapter.notifyDataSetChanged();
                    sharedPreferences.addQianPi(sharedPreferences.getQianPi() - 1);
                }
            }
            // The detail screen answers 2010 when the list must be reloaded from page 0 and 2011
            // when nothing was signed; any other result is ignored.
            startActivityForResult(intent,2010);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==2010&&resultCode==2010)
        {
            pageNum = 0;
            refrash("true");
        }
        else if (requestCode==2010&&resultCode==2011)
        {
            Log.e("dong","没进行签批不刷新列表");
        }
    }



    @Override
    public boolean onQueryTextSubmit(String query) {
        // Searches with searchStr as kept by onQueryTextChange, not with the query argument;
        // returning true tells SearchView the submit was handled.
        loading.shows("搜索中请稍后...");
        searchView.clearFocus();
        pageNum = 0;
        refrash("true");

        Tools.closeInputMethod(getActivity());
        return true;
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        searchStr = newText;
        // Clearing the box reloads the unfiltered first page at once; returning false leaves
        // SearchView's default handling in place.
        if (searchStr.length()==0)
        {
            pageNum = 0;

            refrash("true");
        }
        return false;
    }
}
