/*
 * Hosts the app's four-tab main screen and keeps its tab badges, the launcher badge, contacts
 * cache and permission flags in step with the server. Network replies arrive on OkHttp callback
 * threads; each callback turns its HTTP result into a Message whose what code (200 to 203 on
 * success, otherwise the raw status, or 500 on failure) is handled on the UI thread by mHandler.
 * Startup reads the stored login token, fires the version, contacts and permission requests, then
 * builds the tabs and the IM listeners. The permission reply triggers the pending-count request,
 * whose result is stored in DataSharedPreferences and summed into the badges by qipao().
 */
package com.lk.zh.main.langkunzw;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.lk.zh.main.langkunzw.Nim.session.SessionHelper;
import com.lk.zh.main.langkunzw.Nim.team.TeamCreateHelper;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.fgm.GongZuoFragment;
import com.lk.zh.main.langkunzw.fgm.MyFragment;
import com.lk.zh.main.langkunzw.fgm.TongXunFragment;
import com.lk.zh.main.langkunzw.push.DemoIntentService;
import com.lk.zh.main.langkunzw.push.DemoPushService;
import com.lk.zh.main.langkunzw.select_group.JianBaoSelectActivity;
import com.lk.zh.main.langkunzw.service.JobHandlerService;
import com.lk.zh.main.langkunzw.service.LocalService;
import com.lk.zh.main.langkunzw.service.RemoteService;
import com.lk.zh.main.langkunzw.utils.MyOkHttpHelper;
import com.lk.zh.main.langkunzw.utils.MyOkHttpInterface;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.utils.UpdateHeadInterface;
import com.lk.zh.main.langkunzw.utils.UpdateQipaoInterface;
import com.lk.zh.main.langkunzw.utils.data.BeanQuanxian;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;
import com.lzy.okgo.request.base.Request;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nim.uikit.business.session.module.list.CallbackInterface;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.msg.MsgService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UpdateQipaoInterface so other screens can ask for a badge refresh, and
 * UnreadCountChange so the recent-contacts tab can report its IM unread total.
 */
public class MainActivity extends AppCompatActivity implements UpdateQipaoInterface, RecentContactsFragment.UnreadCountChange {
    private String TAG = MainActivity.class.getSimpleName();
    /**
     * Any broadcast sent with this action reaches TestBroadCastReceiver, which re-requests the
     * pending business counts.
     */
    public static String BROADCAST_ACTION = "edu.jju.broadcastreceiver";
    FragmentTabHost fragmentTabHost;
    DataSharedPreferences sharedPreferences;
    String token;
    /**
     * names, fragmentArray and style are parallel arrays: index i gives tab i its label, fragment
     * class and icon. The resolved names[i] string is also the tab tag, so
     * findFragmentByTag(getString(names[i])) finds that tab's fragment.
     */
    int[] names = {R.string.jiaoliu, R.string.tongxun, R.string.gongzuo, R.string.my};
    Class[] fragmentArray = {RecentContactsFragment.class, TongXunFragment.class, GongZuoFragment.class, MyFragment.class};
    int[] style = {R.drawable.main_botton_jiaoliu, R.drawable.main_botton_tongxun, R.drawable.main_botton_gongzuo, R.drawable.main_botton_my};
    FragmentManager fm;
    LayoutInflater inflater;
    String[] display;
    Toolbar toolbar;
    ImageView jianbao;
    private LoadingWindow loading;
    TextView maintitle;
    AlertDialog alertDialog;
    BeanQuanxian bean;
    CallbackInterface callback;
    private IntentFilter intentFilter;
    private NetworkChangeReceiver networkChangeReceiver;

    TestBroadCastReceiver testBroadCastReceiver;

    /**
     * A Handler built with the no-argument constructor binds to the Looper of the thread that
     * creates the activity, which is the main thread. This is what lets the OkHttp callbacks post
     * results here and touch views safely.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every reply dismisses the loading window, whatever its code, so the one opened for
            // the avatar upload closes on success, on an HTTP error and on a network failure
            // alike.
            loading.dissmiss();
            try {
                switch (msg.what) {
                    // Code 200 passes straight through from uploadTonxunlu. The other requests
                    // remap their own 200 to 201, 202 or 203 so their replies are not mistaken for
                    // contacts data.
                    case 200:
                        JSONObject t = new JSONObject(msg.obj.toString());
                        if (t.getBoolean("success")) {
                            // The raw contacts JSON is cached whole. The contacts fragment is
                            // refreshed only when it is the visible tab; otherwise it is expected
                            // to read the cache when it is next shown.
                            sharedPreferences.addData3(msg.obj.toString());
                            if (fragmentTabHost.getCurrentTab() == 1) {
                                TongXunFragment f = (TongXunFragment) getSupportFragmentManager().findFragmentByTag(getResources().getString(names[1]));
                                if (f != null) {
                                    f.refreshData();
                                }
                            }
                        }
                        break;
                    case 201:
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        // bean is filled by uploadQuanXian, which only then calls tongZhi. If the
                        // counts arrive with no permissions loaded, the stored counters are left
                        // unchanged, but qipao() below still redraws from them.
                        if (jb.getBoolean("success") && bean != null) {
                            jb = jb.getJSONObject("data");
                            // Each counter is stored only if MENU_ROLE contains its role marker.
                            // Otherwise it is forced to 0, so a user without a menu never gets its
                            // count in the badge. A JSON null also becomes 0. For example, with
                            // "#WJQP#" present and SIGNCOUNT 4, 4 is stored; without the marker, 0
                            // is stored.
                            if (bean.getData().MENU_ROLE.contains("#WJQP#")) {
                                sharedPreferences.addQianPi(jb.isNull("SIGNCOUNT") ? 0 : jb.getInt("SIGNCOUNT"));
                            } else {
                                sharedPreferences.addQianPi(0);
                            }
                            if (bean.getData().MENU_ROLE.contains("#HYTZ#")) {
                                sharedPreferences.addHuiYi(jb.isNull("MEETCOUNT") ? 0 : jb.getInt("MEETCOUNT"));
                            } else {
                                sharedPreferences.addHuiYi(0);
                            }
                            if (bean.getData().MENU_ROLE.contains("#GZJB#")) {
                                sharedPreferences.addJianBao(jb.isNull("REPORTCOUNT") ? 0 : jb.getInt("REPORTCOUNT"));
                            } else {
                                sharedPreferences.addJianBao(0);

                            }
                            if (bean.getData().MENU_ROLE.contains("#DCKH#")) {
                                sharedPreferences.addDuBan(jb.isNull("DCKHCOUNT") ? 0 : jb.getInt("DCKHCOUNT"));
                            } else {
                                sharedPreferences.addDuBan(0);
                            }
                            if (bean.getData().MENU_ROLE.contains("#QPFW#")) {
                                sharedPreferences.add_qpfw(jb.isNull("SIGNCOUNT_SEND") ? 0 : jb.getInt("SIGNCOUNT_SEND"));
                            } else {
                                sharedPreferences.add_qpfw(0);
                            }
                            if (bean.getData().MENU_ROLE.contains("#WJGL#")) {
                                sharedPreferences.add_swsh(jb.isNull("SHCOUNT") ? 0 : jb.getInt("SHCOUNT"));
                            } else {
                                sharedPreferences.add_swsh(0);
                            }
                        }
                        // Runs even when success is false, so the badges always reflect what is
                        // currently stored.
                        qipao();
                        break;
                    case 202:
                        final JSONObject jbVersion = new JSONObject(msg.obj.toString());
                        // The update dialog is shown only when the server sets needUpgrade. Its
                        // confirm button opens downloadURL in whatever app handles ACTION_VIEW for
                        // that URI.
                        if (jbVersion.getBoolean("needUpgrade")) {
                            alertDialog = DialogTools.viewUpdateApp(MainActivity.this, R.layout.dialog_delete, jbVersion.getString("versionDesc"), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    switch (view.getId()) {
                                        case R.id.delbtn:
                                            alertDialog.dismiss();
                                            break;
                                        case R.id.qurtn:
                                            alertDialog.dismiss();
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            Uri content_url = null;
                                            try {
                                                content_url = Uri.parse(jbVersion.get("downloadURL").toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            intent.setData(content_url);
                                            startActivity(intent);
                                            break;
                                    }
                                }
                            }, new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                    // Returning false leaves key events such as Back to the
                                    // dialog's default handling.
                                    return false;
                                }
                            });
                            alertDialog.show();
                        }
                        break;
                    case 203:
                        jb = new JSONObject(msg.obj.toString());
                        Toast.makeText(MainActivity.this, jb.getString("message"), Toast.LENGTH_SHORT).show();
                        // The server message is toasted first in either case. On success, the new
                        // ICON value is handed to the fragment of tab 3, which must implement
                        // UpdateHeadInterface.
                        if (jb.getBoolean("success")) {
                            String ICON = jb.getJSONObject("data").getString("ICON");
                            Fragment fgm = fm.findFragmentByTag(getResources().getString(names[3]));
                            ((UpdateHeadInterface) fgm).update(ICON);
                        }
                        break;
                    // A 301 status from any of these requests shows the log-in-again dialog.
                    case 301:
                        alertDialog = DialogTools.LoginAgain(MainActivity.this, new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                return false;
                            }
                        });
                        alertDialog.show();
                        break;
                    case 500:
                        Toast.makeText(MainActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                        break;
                    case 307:
                        ToastUtils.show("网络异常");
                        break;
                    default:
                        // Any other HTTP status is shown as a bare number.
                        Toast.makeText(MainActivity.this, msg.what + "", Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Devices on API 21 or later start JobHandlerService; older ones start the local/remote
        // service pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            openJobService();
        } else {
            openTwoService();
        }
        loading = new LoadingWindow(this, R.style.loading);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION);
        testBroadCastReceiver = new TestBroadCastReceiver();
        // This receiver is unregistered in onDestroy, so registration and unregistration stay
        // paired across the activity's life.
        registerReceiver(testBroadCastReceiver, intentFilter);
        // The push SDK is set up here and again in onResume, using the application context so it
        // does not hold on to the activity.
        PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkChangeReceiver = new NetworkChangeReceiver();
        MainActivity.this.registerReceiver(networkChangeReceiver, intentFilter2);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        jianbao = (ImageView) toolbar.findViewById(R.id.add_jianbao);
        jianbao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar add button opens the group-chat member picker on one tab and the
                // add-report screen on another. Its result comes back in onActivityResult with
                // request code 300 or 1750.
                if ("交流".equals(fragmentTabHost.getCurrentTabTag())) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, JianBaoSelectActivity.class);
                    intent.putExtra("memberAccounts", 50);
                    intent.putExtra("title", "创建群聊");
                    startActivityForResult(intent, 300);
                } else if ("简报".equals(fragmentTabHost.getCurrentTabTag())) {
                    startActivityForResult(new Intent(MainActivity.this, AddJianBaoActivity.class), 1750);
                }
            }
        });
        maintitle = (TextView) toolbar.findViewById(R.id.maintitle);
        maintitle.setText("工作汇报");
        sharedPreferences = DataSharedPreferences.getInstance(this);
        display = sharedPreferences.getDisplay();
        inflater = LayoutInflater.from(this);
        // The token comes from the stored user JSON. If that JSON cannot be parsed or has no
        // TOKEN, the three startup requests are skipped and the tabs are built with a null token.
        try {
            JSONObject j = new JSONObject(sharedPreferences.getUser());
            token = j.getString("TOKEN");
            UpdataVersion();
            uploadTonxunlu(token);
            uploadQuanXian(token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The tabs must exist before onUnreadCountChange, because it and qipao() look up badge
        // views among the tab widget's children.
        initFragmentTab(token);
        initIm();
        onUnreadCountChange(NIMClient.getService(MsgService.class).getTotalUnreadCount());
        // A positive tabIndex extra opens that tab. With 0 or no extra, the tab chosen in
        // initFragmentTab (index 2) stays selected.
        if (getIntent().getIntExtra("tabIndex", 0) > 0) {
            fragmentTabHost.setCurrentTab(getIntent().getIntExtra("tabIndex", 0));
        }
    }

    private void initIm() {
        // 注册online状态改变的监听
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode code) {
                if (code.wontAutoLogin()) {    // 重要：如果监听到wontAutoLogin，建议开发者此时退出帐号
                    Toast.makeText(MainActivity.this, "您的账号已经在其他设备登陆", Toast.LENGTH_LONG).show();
                    Tools.logout();
                    finish();
                }
            }
        }, true);  // 表示注册

        // 监听其他点登录/注销事件
        Observer<List<OnlineClient>> clientsObserver = new Observer<List<OnlineClient>>() {
            @Override
            public void onEvent(List<OnlineClient> onlineClients) {
                // An empty or null list means no other client is online, so nothing is kicked.
                if (onlineClients == null || onlineClients.size() == 0) {
                    return;
                }
                // Only the first listed client is kicked, and the result callback ignores success
                // and failure alike. The switch below just logs that client's type code.
                OnlineClient client = onlineClients.get(0);
                NIMClient.getService(AuthService.class).kickOtherClient(client).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                    }

                    @Override
                    public void onFailed(int i) {
                    }

                    @Override
                    public void onException(Throwable throwable) {
                    }
                });
                switch (client.getClientType()) {
                    case 4:
                        Log.e("dong", "pc在线将发送互踢");
                        break;
                    case 16:
                        Log.e("dong", "web在线将发送互踢");
                        break;
                    case 1:
                        Log.e("dong", "android在线将发送互踢");
                        break;
                    case 2:
                        Log.e("dong", "ios在线将发送互踢");
                        break;
                    case 64:
                        Log.e("dong", "mac在线将发送互踢");
                        break;
                    default:
                        break;

                }
            }
        };
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(clientsObserver, true);//注册，监听其他点登录的事件
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the tabIndex read below and any
        // later read see the latest extras.
        setIntent(intent);
        if (getIntent().getIntExtra("tabIndex", 0) > 0) {
            fragmentTabHost.setCurrentTab(getIntent().getIntExtra("tabIndex", 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
    }

    /**
     * Posts an empty form to the business-count endpoint with the stored token. A 200 reply
     * becomes message 201 and is parsed and stored by the handler; failure becomes 500.
     */
    private void tongZhi() {
        OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/documents/everyBusinessCount.do", new HashMap<String, String>(), TAG,
                new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mHandler.sendEmptyMessage(500);
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        Message msg = mHandler.obtainMessage();
                        msg.what = response.code() == 200 ? 201 : response.code();
                        // The body is read to a String on the callback thread, because the
                        // Response cannot be read once it is handed across threads.
                        msg.obj = response.body().string();
                        mHandler.sendMessage(msg);
                        call.cancel();
                    }
                }, token);
    }

    private void initFragmentTab(final String token) {
        fragmentTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
        fm = getSupportFragmentManager();
        // The tab host places each tab's fragment into the content_main container, managed by the
        // support FragmentManager.
        fragmentTabHost.setup(this, fm, R.id.content_main);
        Bundle bundle = new Bundle();
        // The same bundle, carrying only the token, is passed as arguments to all four tab
        // fragments.
        bundle.putString("token", token);

        for (int i = 0; i < names.length; i++) {
            TabHost.TabSpec spec = fragmentTabHost.newTabSpec(getResources().getString(names[i]))
                    .setIndicator(getFragmentTagItem(i));
            fragmentTabHost.addTab(spec, fragmentArray[i], bundle);
            // getChildAt(i) is the indicator view just added, so i must match the order in which
            // tabs are added.
            fragmentTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.color.white);
        }
        fragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                if ("简报".equals(s) || "交流".equals(s)) {
                    jianbao.setVisibility(View.VISIBLE);
                } else {
                    jianbao.setVisibility(View.GONE);
                    // Switching to a tab that hides the add button also reloads permissions. That
                    // in turn re-requests the counts through tongZhi.
                    uploadQuanXian(token);
                }
                if ("简报".equals(s)) {
                    maintitle.setText("工作汇报");
                } else if ("交流".equals(s)) {
                    maintitle.setText("交流");
                } else if ("通讯录".equals(s)) {
                    maintitle.setText("通讯录");
                } else if ("工作台".equals(s)) {
                    maintitle.setText("工作台");
                } else if ("我的".equals(s)) {
                    maintitle.setText("我的");
                }
            }

        });
        // The app opens on tab 2 by default. onCreate overrides this only when a tabIndex extra is
        // present.
        fragmentTabHost.setCurrentTab(2);
    }

    private View getFragmentTagItem(int i) {
        // Each indicator is inflated from the same layout. Its qipao TextView is later used as
        // that tab's badge.
        View view = inflater.inflate(R.layout.botton_item_main, null);
        view.setPadding(0, 15, 0, 15);
        ImageView image = (ImageView) view.findViewById(R.id.item_img);
        image.setBackgroundResource(style[i]);
        TextView text = (TextView) view.findViewById(R.id.item_text);
        text.getPaint().setFakeBoldText(true);//加粗
        text.setText(names[i]);
        view.setLayoutParams(getLayoutParams());
        return view;
    }

    private LinearLayout.LayoutParams getLayoutParams() {
        return new LinearLayout.LayoutParams(getTabWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
    }

    private int getTabWidth() {
        // Splits the first stored display value, less 10, evenly among the tabs with integer
        // division. For example, "1080" gives (1080 - 10) / 4 = 267 pixels per tab.
        return (Integer.parseInt(display[0]) - 10) / names.length;

    }

    private void uploadTonxunlu(String token) {
        // The contacts reply keeps its raw status code, so a 200 reaches the handler's contacts
        // case.
        OkHttpUtils.getInstane().httpGet("https://203.0.113.10:30811/app/appcontacts/getAllContacts.do?orgTyped=true",TAG, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(500);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Message msg = mHandler.obtainMessage();
                msg.what = response.code();
                msg.obj = response.body().string();
                mHandler.sendMessage(msg);
                call.cancel();
            }
        },token);
    }

    private Fragment getFragment(int index) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            String tag = f.getTag();
            String fTag = "TAB_TAG_" + index;
            if (tag != null && tag.equals(fTag))
                return f;
        }
        return null;
    }

    private void qipao() {
        // Reads the six counters stored by the handler's 201 case. Only their sum is shown, on the
        // badge of tab 2.
        int MEETCOUNT = sharedPreferences.getHuiYi();
        int SIGNCOUNT = sharedPreferences.getQianPi();
        int REPORTCOUNT = sharedPreferences.getJianBao();
        int DUBAN = sharedPreferences.getDuBan();
        int SIGNCOUNT_SEND = sharedPreferences.getQpFw();
        int SHCOUNT = sharedPreferences.getQpSw();
        TextView qipao = (TextView) fragmentTabHost.getTabWidget().getChildAt(2).findViewById(R.id.qipao);

        int count = SIGNCOUNT + MEETCOUNT + DUBAN + REPORTCOUNT + SIGNCOUNT_SEND + SHCOUNT;
        if (count > 0) {
            qipao.setVisibility(View.VISIBLE);
            qipao.setText(String.valueOf(count));
            // The launcher badge adds the IM unread count to the business total. For example, 3
            // unread messages plus counts summing to 5 gives a launcher badge of 8, while tab 2
            // shows 5.
            WeiDuQiPao(unreadJioaliu + count);
        } else {
            qipao.setVisibility(View.GONE);
            WeiDuQiPao(unreadJioaliu);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photos come back as SELECTED_PHOTOS. Only a single selection is uploaded as the new
        // avatar, and its reply is handled by the 203 case.
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {//照片选择返回
            if (data != null) {
                List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (photos.size() == 1) {
                    loading.shows("上传头像请稍后...");
                    OkHttpUtils.getInstane().fileUpload("https://203.0.113.10:30811/app/appcontacts/updateIcon.do", TAG, photos.get(0), new okhttp3.Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            //网络异常
                            mHandler.sendEmptyMessage(500);
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                            Message msg = mHandler.obtainMessage();
                            msg.what = response.code() == 200 ? 203 : response.code();
                            msg.obj = response.body().string();
                            mHandler.sendMessage(msg);
                            call.cancel();
                        }
                    }, token);
                }
            }
        } else if (resultCode == 300 && requestCode == 300) {//群聊
            if (data != null) {
                Type arraytype = new TypeToken<ArrayList<String[]>>() {
                }.getType();
                String string = data.getStringExtra("GRIDNAME");
                ArrayList<String[]> names = Tools.mGson().fromJson(string, arraytype);
                ArrayList<String> members = new ArrayList<>();
                String teamName = "";
                boolean isNameToLong = false;
                // The first three display names are joined with "、". Any further members set
                // isNameToLong, and every account goes into members. For example, five picks A to
                // E give "A、B、C" and then "A、B、C等5人".
                for (int i = 0; i < names.size(); i++) {
                    if (i < 3) {
                        teamName += names.get(i)[1] + "、";
                    } else {
                        isNameToLong = true;
                    }
                    members.add(names.get(i)[0]);
                }
                if (names.size() > 0) {
                    // Drops the trailing separator. This is skipped for an empty list, where
                    // substring would fail on the empty name.
                    teamName = teamName.substring(0, teamName.length() - 1);
                }
                if (isNameToLong) {
                    teamName = teamName + "等" + names.size() + "人";
                }
                // Two or more accounts create a team. Exactly one opens a one-to-one chat. An
                // empty selection does nothing.
                if (members.size() > 1) {
                    TeamCreateHelper.createAdvancedTeam(this, teamName, members);//创建讨论组
                } else if (members.size() == 1) {
                    SessionHelper.startP2PSession(this, members.get(0));//发起会话
                }
            }
        } else if (resultCode == 300 && requestCode == REQUEST_CODE_NORMAL) {//转发
            if (data != null) {
                ArrayList<String> arrayList = data.getStringArrayListExtra("JSON");
                callback.call(arrayList);
            }

        }
    }

    @Override
    public void updateQipao() {
        // Other screens call this through UpdateQipaoInterface; it simply re-requests the business
        // counts.
        tongZhi();
    }

    @Override
    public void onUnreadCountChange(int unreadCount) {
        // Tab 0's badge shows the IM unread total. The total is also kept in unreadJioaliu so
        // qipao() can add it to the launcher badge, which is recomputed at the end.
        TextView jioaliuqipao = (TextView) fragmentTabHost.getTabWidget().getChildAt(0).findViewById(R.id.qipao);
        if (unreadCount > 0) {
            unreadJioaliu = unreadCount;
            jioaliuqipao.setVisibility(View.VISIBLE);
            jioaliuqipao.setText(String.valueOf(unreadCount));
        } else {
            unreadJioaliu = 0;
            jioaliuqipao.setVisibility(View.GONE);
        }
        qipao();
    }

    /**
     * Holds the last IM unread count reported. It stays 0 until the first report.
     */
    int unreadJioaliu = 0;
    /**
     * Request code for the forward picker. It must differ from 300, which is also used as the
     * group picker's result code.
     */
    int REQUEST_CODE_NORMAL = 19334;

    @Override
    public void selectZhuanFa(CallbackInterface callback) {
        // The callback is kept until onActivityResult delivers the chosen recipients. Each new
        // forward request replaces it.
        this.callback = callback;
        Intent intent = new Intent();
        intent.setClass(this, JianBaoSelectActivity.class);
        // This limits the picker to one recipient, whereas the group picker allows 50.
        intent.putExtra("memberAccounts", 1);
        intent.putExtra("title", "选择转发的人");
        startActivityForResult(intent, REQUEST_CODE_NORMAL);//转发
    }

    public class TestBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            tongZhi();
        }
    }

    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager systemService = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every in-flight request tagged with TAG and clears queued messages, so no
        // handler case runs against a destroyed activity.
        OkHttpUtils.getInstane().cancelByTag(TAG);
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(networkChangeReceiver);
        if (testBroadCastReceiver != null) {
            unregisterReceiver(testBroadCastReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back sends the whole task to the background instead of finishing, so the main screen
        // stays alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainActivity.this.moveTaskToBack(false);
            return true;
        }
        // Any other key press also refreshes the business counts before default handling.
        updateQipao();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 开启的后台服务
     */
    private void openTwoService() {
        startService(new Intent(this, LocalService.class));
        startService(new Intent(this, RemoteService.class));
    }

    /**
     * 开启的后台服务（适用安卓5.0以上）
     */

    private void openJobService() {
        Intent i = new Intent();
        i.setClass(this, JobHandlerService.class);
        startService(i);
    }


    /**
     * Sets the launcher icon badge to num through a launcher content provider's change_badge call,
     * passing a package name and an activity class. Any exception, for example on launchers
     * without that provider, is caught and only clears mIsSupportedBade.
     */
    public void WeiDuQiPao(int num) {
        try {
            Bundle bunlde = new Bundle();
            bunlde.putString("package", "net.luculent.neimeng.shdzt"); // 包名
            bunlde.putString("class", "com.lk.zh.main.langkunzw.WelcomeActivity");  //activity路径
            bunlde.putInt("badgenumber", num);
            getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bunlde);

        } catch (Exception e) {
            mIsSupportedBade = false;
        }
    }

    boolean mIsSupportedBade = true;

    public void UpdataVersion() {
        // The installed version code is sent with deviceSystem=android. The reply is remapped to
        // 202 for the update check in the handler.
        String url = "https://203.0.113.10:30811/appVersion/versionInspect.do?versionNO=" + Tools.getCode(MainActivity.this) + "&deviceSystem=android";
        OkHttpUtils.getInstane()
                .httpGet(url, TAG, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //网络异常
                        mHandler.sendEmptyMessage(500);
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        Message msg = mHandler.obtainMessage();
                        msg.what = response.code() == 200 ? 202 : response.code();
                        msg.obj = response.body().string();
                        mHandler.sendMessage(msg);
                        call.cancel();
                    }
                }, token);
    }

    private void uploadQuanXian(String token) {
        String url = "https://203.0.113.10:30811/app/work/getMenuAndRole.do";
        // Uses the OkGo-based helper rather than OkHttpUtils, so this reply is handled directly in
        // onSuccess instead of passing through mHandler.
        MyOkHttpHelper.httpGet(this, url, new MyOkHttpInterface() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {

            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                Gson gson = new Gson();
                Type type = new TypeToken<BeanQuanxian>() {
                }.getType();
                try {
                    // bean is shared with the handler's 201 case. The role string is also
                    // persisted, and the counts are fetched only after it is set, so they are
                    // filtered by these permissions. A parse failure leaves the previous bean in
                    // place and skips the count refresh.
                    bean = gson.fromJson(response.body(), type);
                    sharedPreferences.addQuanXian(bean.getData().MENU_ROLE);
                    tongZhi();//更新小青点
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {

            }
        }, token);

    }

    public interface RefrashJianBao {
        void refrashJianBao();
    }
}
