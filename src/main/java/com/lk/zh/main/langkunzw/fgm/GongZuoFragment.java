/*
 * Builds a three-column grid of work-menu tiles, keeps only those allowed by the user's permission
 * string, and badges them with per-business pending counts. onCreateView fires uploadQuanXian, and
 * its success stores the permission string in bean and quanxian, then calls qingqiuQiPao. That
 * count request posts its result to mHandler, which writes each count into DataSharedPreferences,
 * using zero when the matching permission code is absent. initView then rebuilds the tile list and
 * settingRecyclerView installs a new adapter. A broadcast receiver, and returns from launched
 * screens with code 1950, repeat the count request so the badges refresh.
 */
package com.lk.zh.main.langkunzw.fgm;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lk.zh.main.langkunzw.HsGkActivity;
import com.lk.zh.main.langkunzw.JiaoBaoAcitivity;
import com.lk.zh.main.langkunzw.MainActivity;
import com.lk.zh.main.langkunzw.PublicWebActivity;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.SupervisionAssessmentActivity;
import com.lk.zh.main.langkunzw.adapter.GongzuoRecyclerGridAdapter;
import com.lk.zh.main.langkunzw.adapter.RecyclerItemClickListener;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.myAcitivity.MyQianPiActivity;
import com.lk.zh.main.langkunzw.myNote.MyNoteActivity;
import com.lk.zh.main.langkunzw.utils.MyOkHttpHelper;
import com.lk.zh.main.langkunzw.utils.MyOkHttpInterface;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.UpdateQipaoInterface;
import com.lk.zh.main.langkunzw.utils.data.BeanQuanxian;
import com.lk.zh.main.langkunzw.work.HuiYiTongZhiActivity;
import com.lk.zh.main.langkunzw.work.QianPiListActivity;
import com.lk.zh.main.langkunzw.work.qianpifawen.QianPiFWListActivity;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GongZuoFragment extends Fragment {
    View view;

    private RecyclerView rv_list;
    /**
     * Tiles shown in the grid; each built-in map has name, img, badge and code, and the fallback
     * click branch also reads linkUrl and name from any tile whose code matches no built-in one.
     */
    private List<Map<String, Object>> list;
    private BeanQuanxian bean;
    private GongzuoRecyclerGridAdapter gridAdapter;
    private String TAG = "MainActivity";
    DataSharedPreferences sharedPreferences;
    String token;
    /**
     * Permission string from the server; initView keeps a tile only if its code occurs in this
     * string as a substring.
     */
    String quanxian;

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the fragment; initView and the view updates run inside handleMessage on that
     * thread.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Only 201 is handled: onResponse turns HTTP 200 into 201, and any other code,
                    // including the 500 sent from onFailure, leaves the grid unchanged.
                    case 201:
                        // bean is null until the permission request has succeeded, and initView
                        // dereferences it, so counts are ignored before that.
                        if (bean == null) break;
                        JSONObject json = new JSONObject(msg.obj.toString());
                        // When success is false, the stored counts are left as they were, but
                        // initView below still rebuilds the grid from them.
                        if (json.getBoolean("success")) {
                            json = json.getJSONObject("data");

                            String str_qx = bean.getData().MENU_ROLE;
                            // isNull is true for a missing key and for JSON null, and both give 0;
                            // for example, {"SIGNCOUNT":3} stores 3 only when MENU_ROLE contains
                            // "#WJQP#", and otherwise stores 0.
                            SIGNCOUNT = json.isNull("SIGNCOUNT") ? 0 : json.getInt("SIGNCOUNT");
                            if (str_qx.contains("#WJQP#")) {
                                sharedPreferences.addQianPi(SIGNCOUNT);
                            } else {
                                sharedPreferences.addQianPi(0);
                            }

                            MEETCOUNT = json.isNull("MEETCOUNT") ? 0 : json.getInt("MEETCOUNT");
                            if (str_qx.contains("#HYTZ#")) {
                                sharedPreferences.addHuiYi(MEETCOUNT);
                            } else {
                                sharedPreferences.addHuiYi(0);
                            }

                            REPORTCOUNT = json.isNull("REPORTCOUNT") ? 0 : json.getInt("REPORTCOUNT");
                            if (str_qx.contains("#GZJB#")) {
                                sharedPreferences.addJianBao(REPORTCOUNT);
                            } else {
                                sharedPreferences.addJianBao(0);
                            }

                            DUBAN = json.isNull("DCKHCOUNT") ? 0 : json.getInt("DCKHCOUNT");
                            if (str_qx.contains("#DCKH#")) {
                                sharedPreferences.addDuBan(DUBAN);
                            } else {
                                sharedPreferences.addDuBan(0);
                            }

                            SIGNCOUNT_SEND = json.isNull("SIGNCOUNT_SEND") ? 0 : json.getInt("SIGNCOUNT_SEND");
                            if (str_qx.contains("#QPFW#")) {
                                sharedPreferences.add_qpfw(SIGNCOUNT_SEND);
                            } else {
                                sharedPreferences.add_qpfw(0);
                            }

                            SHCOUNT = json.isNull("SHCOUNT") ? 0 : json.getInt("SHCOUNT");
                            if (str_qx.contains("#WJGL#")) {
                                sharedPreferences.add_swsh(SHCOUNT);
                            } else {
                                sharedPreferences.add_swsh(0);
                            }

                        }
                        // Runs after every 201 message, so each count refresh rebuilds the list
                        // and the adapter.
                        initView();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Latest counts parsed by the handler; the badges read the copies saved in
     * DataSharedPreferences.
     */
    int SIGNCOUNT = 0;
    int MEETCOUNT = 0;
    int REPORTCOUNT = 0;
    int DUBAN = 0;
    int SIGNCOUNT_SEND = 0;
    int SHCOUNT = 0;

    /**
     * The cast requires the host activity to implement UpdateQipaoInterface. notifyDataSetChanged
     * redraws the current adapter at once, and the new counts replace it later through mHandler.
     */
    private BroadcastReceiver QiPao = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            ((UpdateQipaoInterface) getActivity()).updateQipao();
            qingqiuQiPao();
            if (gridAdapter != null) gridAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments containing "token"; getArguments() returning null here would throw.
        sharedPreferences = DataSharedPreferences.getInstance(getActivity());
        token = getArguments().getString("token");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The permission request runs on every onCreateView, including when the cached view is
        // reused, so the whole request chain repeats.
        uploadQuanXian(token);
        MainActivity activity = (MainActivity) getActivity();
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_gong_zuo, container, false);
        }
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        // A View can have only one parent, so the cached view is detached from its previous
        // container before it is returned again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(MainActivity.BROADCAST_ACTION);
        // Registered on the application context, and onDestroy unregisters it from that same
        // context.
        getActivity().getApplicationContext().registerReceiver(QiPao, filter);
        return view;
    }

    private void initView() {

        // A new list on each call, so repeated refreshes do not pile up duplicate tiles.
        list = new ArrayList<Map<String, Object>>();

        //工作汇报
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", "工作汇报");
        map.put("img", R.mipmap.icon_gzjb);
        // Badge values come from the preferences that mHandler has just written.
        map.put("badge", sharedPreferences.getJianBao());
        map.put("code", "#GZJB#");
        list.add(map);

        //督察考核
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("name", "督查考核");
        map1.put("img", R.mipmap.icon_dckh);
        map1.put("badge", sharedPreferences.getDuBan());
        map1.put("code", "#DCKH#");
        list.add(map1);

        //会议通知
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("name", "会议通知");
        map2.put("img", R.mipmap.icon_hytz);
        map2.put("badge", sharedPreferences.getHuiYi());
        map2.put("code", "#HYTZ#");
        list.add(map2);

        //文件签批
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("name", "收文签批");
        map3.put("img", R.mipmap.icon_wjqp);
        map3.put("badge", sharedPreferences.getQianPi());
        map3.put("code", "#WJQP#");
        list.add(map3);

        //松山概况
        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("name", "松山概况");
        map4.put("img", R.mipmap.icon_hsgk);
        // This tile and the notes tile always show a zero badge.
        map4.put("badge", 0);
        map4.put("code", "#HSGK#");
        list.add(map4);

        //签批发文 QPFW
        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("name", "发文签批");
        map5.put("img", R.mipmap.icon_qpfw);
        map5.put("badge", sharedPreferences.getQpFw());
        map5.put("code", "#QPFW#");
        list.add(map5);

        //文件管理
        Map<String, Object> map6 = new HashMap<String, Object>();
        map6.put("name", "收文审核");
        map6.put("img", R.mipmap.icon_qpgl);
        map6.put("badge", sharedPreferences.getQpSw());
        map6.put("code", "#WJGL#");
        list.add(map6);

        //工作笔记
        Map<String, Object> map7 = new HashMap<String, Object>();
        map7.put("name", "工作笔记");
        map7.put("img", R.mipmap.icon_note);
        map7.put("badge", 0);
        map7.put("code", "#WDBJ#");
        list.add(map7);

        // Server-supplied tiles are appended after the built-in ones and go through the same
        // permission filter.
        list.addAll(bean.getListData());


        Iterator<Map<String, Object>> iter = list.iterator();
        while (iter.hasNext()) {
            Map<String, Object> item = iter.next();
            // Appending "" turns a null code into "null". With quanxian "#GZJB##HYTZ#", only the
            // two matching tiles stay, in their original order.
            if (!quanxian.contains(item.get("code") + "")) {
                iter.remove();
            }
        }


        settingRecyclerView(quanxian);
    }

    /**
     * Posts an empty form with the user token. The callbacks only hand messages to mHandler, which
     * does the parsing and the view work.
     */
    private void qingqiuQiPao() {
        HashMap<String, String> map = new HashMap<>();
        OkHttpUtils httpUtils = OkHttpUtils.getInstane();

        httpUtils.httpPost("https://203.0.113.10:30811/app/documents/everyBusinessCount.do", map, TAG, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(500);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = mHandler.obtainMessage();
                // For example, 200 becomes what=201 and 404 stays 404; the body is read into a
                // string either way.
                message.what = response.code() == 200 ? 201 : response.code();
                message.obj = response.body().string();
                mHandler.sendMessage(message);
                call.cancel();
            }
        }, token);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return with both request code and result code 1950 refreshes the badges; the
        // tiles launched with startActivityForResult all use 1950.
        if (requestCode == 1950 && resultCode == 1950) {
            ((UpdateQipaoInterface) getActivity()).updateQipao();
            qingqiuQiPao();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy, not onDestroyView, so the receiver stays active while the
        // view is torn down and recreated.
        getActivity().getApplicationContext().unregisterReceiver(QiPao);
    }

    private void settingRecyclerView(String quanxian) {

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        rv_list.setLayoutManager(manager);
        // The adapter is replaced on every refresh, but the touch listener stays attached to the
        // RecyclerView, so it is added only once. It reads the list field at click time, so it
        // always uses the newest tiles.
        boolean first = gridAdapter == null;
        gridAdapter = new GongzuoRecyclerGridAdapter(getActivity(), list);
        rv_list.setAdapter(gridAdapter);

        if (first) rv_list.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Dispatch by code using equals; the GZJB, DCKH, HYTZ, WJQP, QPFW and WJGL screens
                // are started for result, while HSGK, WDBJ and server tiles use startActivity and
                // do not trigger a badge refresh on return.
                if (list.get(position).get("code").equals("#GZJB#")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), JiaoBaoAcitivity.class);
                    startActivityForResult(intent, 1950);
                } else if (list.get(position).get("code").equals("#DCKH#")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SupervisionAssessmentActivity.class);
                    intent.putExtra("token", token);
                    startActivityForResult(intent, 1950);
                } else if (list.get(position).get("code").equals("#HYTZ#")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), HuiYiTongZhiActivity.class);
                    startActivityForResult(intent, 1950);
                } else if (list.get(position).get("code").equals("#WJQP#")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), QianPiListActivity.class);
                    startActivityForResult(intent, 1950);
                } else if (list.get(position).get("code").equals("#QPFW#")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), QianPiFWListActivity.class);
                    startActivityForResult(intent, 1950);
                } else if (list.get(position).get("code").equals("#HSGK#")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), HsGkActivity.class);
                    intent.putExtra("token", token);
                    startActivity(intent);
                } else if (list.get(position).get("code").equals("#WJGL#")) {
                    Intent intent = new Intent();
                    intent.putExtra("token", token);
                    intent.setClass(getActivity(), MyQianPiActivity.class);
                    startActivityForResult(intent, 1950);
                } else if (list.get(position).get("code").equals("#WDBJ#")) {
                    Intent intent = new Intent();
                    intent.putExtra("token", token);
                    intent.setClass(getActivity(), MyNoteActivity.class);
                    startActivity(intent);
                } else {
                    // Fallback for server-supplied tiles: linkUrl and name must be present,
                    // because toString() on a missing value throws.
                    Intent intent = new Intent(getActivity(), PublicWebActivity.class);
                    intent.putExtra("name", 6);
                    intent.putExtra("url", list.get(position).get("linkUrl").toString());
                    intent.putExtra("title", list.get(position).get("name").toString());
                    startActivity(intent);
                }
            }
        }));
        gridAdapter.notifyDataSetChanged();
    }

    private void uploadQuanXian(String userToken) {
        // onStart and onError are empty, so if this request fails, bean stays null and no grid is
        // built.
        MyOkHttpHelper.httpGet(getActivity(), "https://203.0.113.10:30811/app/work/getMenuAndRole.do", new MyOkHttpInterface() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {

            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                Gson gson = new Gson();
                Type beanType = new TypeToken<BeanQuanxian>() {
                }.getType();
                try {
                    // Parsing errors, and a body without data, are caught and logged, and then no
                    // count request follows.
                    bean = gson.fromJson(response.body(), beanType);
                    sharedPreferences.addQuanXian(bean.data.MENU_ROLE);
                    // quanxian must be set before qingqiuQiPao starts, because the handler's
                    // initView filters tiles with it.
                    quanxian =  bean.getData().MENU_ROLE;
                    qingqiuQiPao();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {

            }
        }, userToken);
    }

}
