/*
 * Shows one meeting's details from the server and lets the current user accept or decline
 * attendance, then start or join its video conference. onCreate reads the logged-in user, initView
 * binds the views and initData posts the meeting id. Each OkHttp callback runs off the main
 * thread, so it only forwards the HTTP code and body to mHandler, which updates the views on the
 * main thread. The callbacks for choice and video-status requests turn HTTP 200 into 201–204, so
 * the handler can tell which request answered. uiloadData fills the views and sorts participants
 * into lists that the count labels switch between.
 */
package com.lk.zh.main.langkunzw.work;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.adapter.HuiYiXqAdapter;
import com.lk.zh.main.langkunzw.chatroom.activity.ConferenceAVChatActivity;
import com.lk.zh.main.langkunzw.chatroom.conference.ConferenceKit;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.view.Flick;
import com.lk.zh.main.langkunzw.view.LoadingWindow;
import com.lk.zh.main.langkunzw.view.WrapContentListView;
import com.netease.nim.avchatkit.common.log.LogUtil;
import com.netease.nim.avchatkit.common.permission.MPermission;
import com.netease.nim.avchatkit.conference.module.ConferenceAVChatAccount;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议详情的内容
 */
public class HuiYiXqActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Passed as the tag argument of every httpPost call made here.
     */
    String TAG = HuiYiXqActivity.class.getSimpleName();
    Toolbar toolbar;
    TextView maintitle, HYTitle, FBRNAME, ZCRNAME, HYRQ, SITE, TYPE, MYCHOICE;
    RelativeLayout MYCHOICE_R;
    TextView STATUS;
    WrapContentListView joinPersonDetails;
    HuiYiXqAdapter huiYiXqAdapter;
    TextView PERSONSCOUNT, NOREADCOUNT, JOINCOUNT, NOJOINCOUNT;
    DataSharedPreferences sharedPreferences;
    LoadingWindow loading;
    /**
     * Holds the latest full getinfo response. The "all" count label re-reads the complete
     * participant list from it. Until the first reply arrives it is an empty object, so that
     * lookup throws a JSONException, which is caught and printed.
     */
    JSONObject user, jb = new JSONObject();
    String account,TOKEN;
    /**
     * Participant lists rebuilt on each load: js_wd unread, js_yd read but undecided, js_cj
     * joining, js_bcj declining. The adapter is pointed at one of them when a count label is
     * clicked.
     */
    JSONArray js_wd = new JSONArray(), js_yd = new JSONArray(), js_cj = new JSONArray(), js_bcj = new JSONArray();
    Button ISZJR;
    String meetingId;
    /**
     * One request map shared by all requests. Most requests replace it, but the decline submit
     * adds its keys to whatever map is current, which the menu click has just rebuilt with only
     * meetingId.
     */
    HashMap<String, String> param = null;
    AlertDialog alertDialog;
    EditText editText;
    /**
     * USERID of each participant in server order. It is used to build the account list passed to
     * the conference screen.
     */
    ArrayList<String> accounts = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hui_yi_xq);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        // The meeting id comes from the "MEETINGID" intent extra and is the only key in the info
        // request.
        meetingId = getIntent().getStringExtra("MEETINGID");
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        maintitle=(TextView)findViewById(R.id.maintitle);
        maintitle.setText("会议详情");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loading = new LoadingWindow(this, R.style.loading);
        //获取当前登陆用户
        try {
            // If the stored user text fails to parse or lacks a key, the exception is printed and
            // account and TOKEN stay null. Later requests then go out with a null token.
            user = new JSONObject(sharedPreferences.getUser());
            account = user.getString("CONTACTS_ID");
            TOKEN=user.getString("TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Must come after account and TOKEN are read, because initView ends by sending the first
        // request, which needs TOKEN.
        initView();
    }

    private void initView() {
        HYTitle = (TextView) findViewById(R.id.HYTitle);
        FBRNAME = (TextView) findViewById(R.id.FBRNAME);
        ZCRNAME = (TextView) findViewById(R.id.ZCRNAME);
        HYRQ = (TextView) findViewById(R.id.HYRQ);
        SITE = (TextView) findViewById(R.id.SITE);
        TYPE = (TextView) findViewById(R.id.TYPE);
        MYCHOICE = (TextView) findViewById(R.id.MYCHOICE);
        MYCHOICE_R=(RelativeLayout)findViewById(R.id.MYCHOICE_R);
        MYCHOICE_R.setOnClickListener(this);
        STATUS = (TextView) findViewById(R.id.STATUS);
        STATUSRELA=(RelativeLayout) findViewById(R.id.STATUSRELA);
        joinPersonDetails = (WrapContentListView) findViewById(R.id.joinPersonDetails);
        // The adapter starts empty and gets its rows only when uiloadData runs.
        huiYiXqAdapter = new HuiYiXqAdapter(this);
        joinPersonDetails.setAdapter(huiYiXqAdapter);
        joinPersonDetails.setFocusable(false);
        joinPersonDetails.setOnItemClickListener(this);
        PERSONSCOUNT = (TextView) findViewById(R.id.PERSONSCOUNT);
        PERSONSCOUNT.setOnClickListener(this);
        NOREADCOUNT = (TextView) findViewById(R.id.NOREADCOUNT);
        NOREADCOUNT.setOnClickListener(this);
        JOINCOUNT = (TextView) findViewById(R.id.JOINCOUNT);
        JOINCOUNT.setOnClickListener(this);
        NOJOINCOUNT = (TextView) findViewById(R.id.NOJOINCOUNT);
        ISZJR = (Button) findViewById(R.id.ISZJR);
        NOJOINCOUNT.setOnClickListener(this);
        // The request is sent last, after every view is bound, because the handler writes to these
        // views when the reply arrives.
        initData();
    }

    /**
     * 标题栏返回按钮点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            // Result code 1850 is returned both here and on the hardware back key.
            setResult(1850);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Status row, hidden for ordinary (TYPE 1) meetings.
     */
    RelativeLayout STATUSRELA;

    /**
     * Runs only when "success" is true. Otherwise nothing changes and the previous lists and texts
     * stay. Any missing key throws a JSONException, which the handler catches, and that leaves the
     * screen partly filled.
     */
    private void uiloadData(JSONObject jb) throws JSONException {
        if (jb.getBoolean("success")) {
            // Fresh arrays on every load, so the reload after a choice does not add people to
            // lists a second time.
            js_wd = new JSONArray();
            js_yd = new JSONArray();
            js_cj = new JSONArray();
            js_bcj = new JSONArray();
            JSONObject jsonObject = jb.getJSONObject("data").getJSONObject("meetingInfo");
            TITLE = jsonObject.getString("TITLE");
            HYTitle.setText(TITLE);
            MEETINGID = jsonObject.getString("MEETINGID");
            FBRNAME.setText(jsonObject.getString("FBRNAME"));
            ZCRNAME.setText(jsonObject.getString("ZCRNAME"));
            // FBR is the publisher's account. Comparing it with the current account decides
            // whether the video button creates the room or joins it.
            adminAccount = jsonObject.getString("FBR");
            HYRQ.setText(jsonObject.getString("HYRQ"));
            SITE.setText(jsonObject.getString("SITE"));
            TYPE.setText(jsonObject.getInt("TYPE") == 1 ? "普通" : "视频");
            // The button listener is set here and then removed again in the branches below where
            // the user has not chosen or has declined.
            ISZJR.setOnClickListener(this);
            MYCHOICE.setText(jsonObject.getString("MYCHOICENAME"));
            // A null MYCHOICE means no choice yet: the row flashes and the video button is greyed
            // and disabled. 1 means joining: green text and a red, enabled button. 0 means
            // declined: red text and a disabled grey button. Any other value keeps the listener
            // and leaves the colours as they were.
            if (jsonObject.isNull("MYCHOICE")) {
                MYCHOICE_R.setBackgroundDrawable(Flick.colorFlick());
                Flick.startFlick(MYCHOICE_R);
                ISZJR.setOnClickListener(null);
                ISZJR.setBackgroundColor(Color.GRAY);
            } else if (jsonObject.getInt("MYCHOICE") == 1) {
                MYCHOICE.setTextColor(Color.GREEN);
                MYCHOICE_R.setBackgroundDrawable(null);
                Flick.stopFlick(MYCHOICE_R);
                ISZJR.setBackgroundColor(Color.RED);
            } else if (jsonObject.getInt("MYCHOICE") == 0) {
                MYCHOICE.setTextColor(Color.RED);
                MYCHOICE_R.setBackgroundDrawable(null);
                Flick.stopFlick(MYCHOICE_R);
                ISZJR.setOnClickListener(null);
                ISZJR.setBackgroundColor(Color.GRAY);
            }
            // 0 is shown as not started and 1 as started. Any other value counts as ended, and the
            // choice row stops flashing and no longer opens the menu.
            int status=jsonObject.getInt("STATUS");
            if (status==0) {
                STATUS.setText("未开始");
            } else if (status==1){
                STATUS.setText("已开始");
            }else {
                STATUS.setText("已结束");
                MYCHOICE_R.setBackgroundDrawable(null);
                MYCHOICE_R.setOnClickListener(null);
                Flick.stopFlick(MYCHOICE_R);
            }
            // ISZJR_BOOL is stored, but both non-publisher branches set the same join label. Only
            // the publisher sees the "start" label.
            ISZJR_BOOL = jsonObject.getBoolean("ISZJR");
            if (jsonObject.getString("FBR").equals(account)) {
                ISZJR.setText("开启视频会议");
            } else if (ISZJR_BOOL) {
                ISZJR.setText("加入视频会议");
            } else {
                ISZJR.setText("加入视频会议");
            }
            int type=jsonObject.getInt("TYPE");
            // Ordinary meetings (TYPE 1) hide the video button. Other TYPE values show the meeting
            // as a video meeting.
            if (type==1){
                ISZJR.setVisibility(View.GONE);
            }
            PERSONSCOUNT.setText("全员 " + jsonObject.getInt("PERSONSCOUNT") + "人");
            NOREADCOUNT.setText("未读 " + jsonObject.getInt("NOREADCOUNT") + "人");
            JOINCOUNT.setText("参加 " + jsonObject.getInt("JOINCOUNT") + "人");
            NOJOINCOUNT.setText("不参加 " + jsonObject.getInt("NOJOINCOUNT") + "人");
            huiYiXqAdapter.setJa(jsonObject.getJSONArray("joinPersonDetails"));
            huiYiXqAdapter.notifyDataSetChanged();
            // Sorting rule: HASREAD 0 goes to unread, and also to joining if HASJOIN is "1". A
            // read entry goes to undecided when HASJOIN is JSON null (getString gives "null"), to
            // joining when it is "1", and to declined otherwise. For example, {HASREAD:0,
            // HASJOIN:"1"} lands in both js_wd and js_cj, while {HASREAD:0, HASJOIN:"0"} lands
            // only in js_wd.
            for (int i = 0; i < jsonObject.getJSONArray("joinPersonDetails").length(); i++) {
                if (jsonObject.getJSONArray("joinPersonDetails").getJSONObject(i).getInt("HASREAD") == 0) {
                    js_wd.put(jsonObject.getJSONArray("joinPersonDetails").get(i));
                    if ("1".equals(jsonObject.getJSONArray("joinPersonDetails").getJSONObject(i).getString("HASJOIN"))) {
                        js_cj.put(jsonObject.getJSONArray("joinPersonDetails").get(i));
                    }

                } else {
                    if ("null".equals(jsonObject.getJSONArray("joinPersonDetails").getJSONObject(i).getString("HASJOIN"))) {
                        js_yd.put(jsonObject.getJSONArray("joinPersonDetails").get(i));
                    } else if (jsonObject.getJSONArray("joinPersonDetails").getJSONObject(i).getString("HASJOIN").equals("1")) {
                        js_cj.put(jsonObject.getJSONArray("joinPersonDetails").get(i));
                    } else {
                        js_bcj.put(jsonObject.getJSONArray("joinPersonDetails").get(i));
                    }
                }
            }
            JSONArray joinPersons = jsonObject.getJSONArray("joinPersonDetails");
            // Replaced rather than appended, so the list matches the latest participant list.
            accounts = new ArrayList<>();
            for (int i = 0; i < joinPersons.length(); i++) {
                JSONObject person = (JSONObject) joinPersons.get(i);
                accounts.add(person.getString("USERID"));
            }
            int type1=jsonObject.getInt("TYPE");
            if (type1==1){
                STATUSRELA.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Callback for the info request. The raw HTTP code becomes msg.what, so only a 200 reaches the
     * detail-parsing branch. A network failure and an HTTP 500 response both end up in the
     * network-error toast.
     */
    private okhttp3.Callback callBack = new okhttp3.Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            msg.what = response.code();
            // Reads the whole body into a string on the OkHttp thread, because the handler on the
            // main thread cannot read the stream.
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };
    String MEETINGID, TITLE, adminAccount;

    /**
     * Rebuilds the shared map with only meetingId. It is also called after a successful accept or
     * decline, to refresh the counts and the user's own choice.
     */
    private void initData() {
        param = new HashMap<>();
        param.put("meetingId", meetingId);
        OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/meet/getinfo.do", param, TAG, callBack,TOKEN);
    }

    boolean ISZJR_BOOL = false;

    /**
     * Created as a field while the activity is built on the main thread, so it uses the main
     * looper and may touch views. The loading window is dismissed on every message, whichever
     * branch follows.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                loading.dissmiss();
                JSONObject reply;
                switch (msg.what) {
                    case 200:
                        // Keeps the parsed reply in the field so the "all" label can restore the
                        // full list later.
                        jb = new JSONObject(msg.obj.toString());
                        uiloadData(jb);
                        break;
                    case 500:
                        Toast.makeText(HuiYiXqActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                        break;
                    // 201 is an accept reply and 202 a decline reply. Both show the server's
                    // message, and on success the details are fetched again.
                    case 201:
                        reply = new JSONObject(msg.obj.toString());
                        Toast.makeText(HuiYiXqActivity.this, reply.getString("message"), Toast.LENGTH_LONG).show();
                        if (reply.getBoolean("success")) {
                            initData();
                        }
                        break;
                    case 202:
                        reply = new JSONObject(msg.obj.toString());
                        Toast.makeText(HuiYiXqActivity.this, reply.getString("message"), Toast.LENGTH_LONG).show();
                        if (reply.getBoolean("success")) {
                            initData();
                        }
                        break;
                    // 203 and 204 are video start and end replies. They only change the status
                    // text, without a reload.
                    case 203:
                        reply = new JSONObject(msg.obj.toString());
                        if (reply.getBoolean("success")) {
                            STATUS.setText("已开始");
                        }
                        break;
                    case 204:
                        reply = new JSONObject(msg.obj.toString());
                        if (reply.getBoolean("success")) {
                            STATUS.setText("已结束");
                        }
                        break;
                    default:
                        // Any other HTTP code, for example a 404 from one of the choice calls, is
                        // shown as a bare number.
                        Toast.makeText(HuiYiXqActivity.this, msg.what+"", Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Submit button of the reason dialog built in dialogBtn. The dialog closes before the
            // check, so an empty reason cancels the decline and the user has to start again from
            // the menu.
            case R.id.reply_sub:
                alertDialog.dismiss();
                String editTxt=editText.getText().toString().trim();
                if (TextUtils.isEmpty(editTxt)){
                    Toast.makeText(HuiYiXqActivity.this,"请填写原因！",Toast.LENGTH_SHORT).show();
                    return;
                }
                param.put("reason",editTxt);
                // Choice "0" declines. It is sent with the reason in the map the menu click
                // prepared, which holds meetingId.
                param.put("choice", "0");
                OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/meet/makechoice.do", param, TAG, declineCallBack,TOKEN);
                break;
            case R.id.ISZJR:
                // The publisher creates a room named by MEETINGID. Success posts video status 1
                // and opens the conference screen as admin. Failure opens the same screen as admin
                // without posting the status. An exception does nothing.
                if (adminAccount.equals(account)) {
                    final AVChatManager manager = AVChatManager.getInstance();
                    manager.createRoom(MEETINGID, MEETINGID, new AVChatCallback<AVChatChannelInfo>() {
                        @Override
                        public void onSuccess(AVChatChannelInfo avChatChannelInfo) {
                            param = new HashMap<>();
                            param.put("meetingId", meetingId);
                            param.put("status", "1");
                            OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/meet/changeMeetingVideoStatus.do", param, TAG, videoStartCallBack,TOKEN);

                            // Every participant becomes a conference account. Only the one equal
                            // to the publisher account is flagged admin.
                            List<ConferenceAVChatAccount> accountList = new ArrayList<>();
                            for (int i = 0; i < accounts.size(); i++) {
                                ConferenceAVChatAccount data = new ConferenceAVChatAccount();
                                data.setAccount(accounts.get(i));
                                if (adminAccount.equals(accounts.get(i))) {
                                    data.setAdmin(true);
                                }
                                accountList.add(data);
                            }

                            Intent intent = new Intent();
                            intent.setClass(HuiYiXqActivity.this, ConferenceAVChatActivity.class);
                            intent.putExtra(KEY_ISADMIN, true);
                            intent.putExtra(KEY_ROOM_ID, MEETINGID);
                            intent.putExtra(KEY_ACCOUNTS, (Serializable) accountList);
                            intent.putExtra(KEY_CONFERENCE_NAME, "");
                            // Request code 1000 lets onActivityResult tell when this conference
                            // screen returns.
                            HuiYiXqActivity.this.startActivityForResult(intent, activityRequestCode);
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            List<ConferenceAVChatAccount> accountList = new ArrayList<>();
                            for (int i = 0; i < accounts.size(); i++) {
                                ConferenceAVChatAccount data = new ConferenceAVChatAccount();
                                data.setAccount(accounts.get(i));
                                if (adminAccount.equals(accounts.get(i))) {
                                    data.setAdmin(true);
                                }
                                accountList.add(data);
                            }

                            Intent intent = new Intent();
                            intent.setClass(HuiYiXqActivity.this, ConferenceAVChatActivity.class);
                            intent.putExtra(KEY_ISADMIN, true);
                            intent.putExtra(KEY_ROOM_ID, MEETINGID);
                            intent.putExtra(KEY_ACCOUNTS, (Serializable) accountList);
                            intent.putExtra(KEY_CONFERENCE_NAME, "");
                            HuiYiXqActivity.this.startActivityForResult(intent, activityRequestCode);
                        }

                        @Override
                        public void onException(Throwable throwable) {

                        }
                    });
                } else {
                    // Other users get the same account list, but open the screen without admin
                    // rights.
                    List<ConferenceAVChatAccount> accountList = new ArrayList<>();
                    for (int i = 0; i < accounts.size(); i++) {
                        ConferenceAVChatAccount data = new ConferenceAVChatAccount();
                        data.setAccount(accounts.get(i));
                        if (adminAccount.equals(accounts.get(i))) {
                            data.setAdmin(true);
                        }
                        accountList.add(data);
                    }

                    final Intent intent_room = new Intent();
                    intent_room.setClass(HuiYiXqActivity.this, ConferenceAVChatActivity.class);
                    intent_room.putExtra(KEY_ISADMIN, false);
                    intent_room.putExtra(KEY_ROOM_ID, MEETINGID);
                    intent_room.putExtra(KEY_ACCOUNTS, (Serializable) accountList);
                    intent_room.putExtra(KEY_CONFERENCE_NAME, "");
                    // The permission request does not wait for the user's answer, and RTC and
                    // video are enabled straight away.
                    checkPermission();
                    AVChatManager.getInstance().enableRtc();
                    AVChatManager.getInstance().enableVideo();
                    // 先试探加入房间，成功说明会议已开启，再离开并进入会议界面
                    AVChatManager.getInstance().joinRoom2(MEETINGID, AVChatType.VIDEO, new AVChatCallback<AVChatData>() {
                        @Override
                        public void onSuccess(AVChatData avChatData) {
                            // The probe session is released, with preview stopped, video and RTC
                            // disabled and the room left, before the conference screen opens. The
                            // leave callbacks are empty, and the screen starts without waiting for
                            // the leave to finish.
                            AVChatManager.getInstance().stopVideoPreview();
                            AVChatManager.getInstance().disableVideo();
                            AVChatManager.getInstance().leaveRoom2(MEETINGID, new AVChatCallback<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {

                                }

                                @Override
                                public void onFailed(int i) {

                                }

                                @Override
                                public void onException(Throwable throwable) {

                                }
                            });
                            AVChatManager.getInstance().disableRtc();
                            HuiYiXqActivity.this.startActivityForResult(intent_room, activityRequestCode);
                        }

                        @Override
                        public void onFailed(int i) {
                            // If the probe join fails, the meeting is taken as not started and the
                            // conference screen is not opened.
                            ToastUtils.show("视频会议暂未开启");
                        }

                        @Override
                        public void onException(Throwable throwable) {

                        }
                    });
                }
                break;
            case R.id.MYCHOICE_R:
                // The menu rebuilds the shared map with meetingId. "selectes" sends an accept
                // (choice 1) through joinCallBack. "publics" asks for confirmation: "qurtn" opens
                // the reason dialog and "delbtn" only closes.
                DialogTools.showPopupMenu(MYCHOICE, this, new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        param = new HashMap<>();
                        param.put("meetingId", meetingId);
                        switch (item.getItemId()) {
                                case R.id.selectes:
                                param.put("choice", "1");
                                OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/meet/makechoice.do", param, TAG, joinCallBack,TOKEN);
                                break;

                             case R.id.publics:
                                alertDialog = DialogTools.viewTitleQueren(HuiYiXqActivity.this,R.layout.dialog_delete, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.qurtn:
                                                alertDialog.dismiss();
                                                dialogBtn();
                                                break;
                                            case R.id.delbtn:
                                                alertDialog.dismiss();
                                                break;
                                        }
                                    }
                                }, new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        return false;
                                    }
                                });
                                alertDialog.show();
                                break;
                        }
                        return false;
                    }
                });
                break;

            // Restores the complete participant list from the last full reply. The other labels
            // show the lists sorted in uiloadData.
            case R.id.PERSONSCOUNT:
                try {
                    huiYiXqAdapter.setJa(jb.getJSONObject("data").getJSONObject("meetingInfo").getJSONArray("joinPersonDetails"));
                    huiYiXqAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.NOREADCOUNT:
                huiYiXqAdapter.setJa(js_wd);
                huiYiXqAdapter.notifyDataSetChanged();
                break;
            case R.id.JOINCOUNT:
                huiYiXqAdapter.setJa(js_cj);
                huiYiXqAdapter.notifyDataSetChanged();
                break;
            case R.id.NOJOINCOUNT:
                huiYiXqAdapter.setJa(js_bcj);
                huiYiXqAdapter.notifyDataSetChanged();
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets result 1850 and finishes, then still passes the key to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1850);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    //弹出对话框内容
    private void dialogBtn() {
        // The submit button is wired to the activity's onClick, which reads the reason from the
        // editText field set here. alertDialog is overwritten, replacing the confirmation dialog,
        // which has already been dismissed.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_reply, null);
        view.findViewById(R.id.reply_sub).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.title)).setText("原因");
         editText=(EditText)view.findViewById(R.id.reply_text);
        alertDialog = DialogTools.viewReply(this, view,  this, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        alertDialog. show();
    }

    /**
     * Accept reply: HTTP 200 becomes 201. Other codes pass through unchanged to the handler's
     * default toast.
     */
    private okhttp3.Callback joinCallBack = new okhttp3.Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            msg.what = response.code() == 200 ? 201 : response.code();
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };
    /**
     * Decline reply: HTTP 200 becomes 202. The handler then shows the server message and reloads
     * on success.
     */
    private okhttp3.Callback declineCallBack = new okhttp3.Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            msg.what = response.code() == 200 ? 202 : response.code();
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };

    /**
     * Reply to posting video status 1 after the publisher creates the room. HTTP 200 becomes 203.
     */
    private okhttp3.Callback videoStartCallBack = new okhttp3.Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            msg.what = response.code() == 200 ? 203 : response.code();
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };

    /**
     * Reply to posting video status 2 after the conference screen returns. HTTP 200 becomes 204.
     */
    private okhttp3.Callback videoEndCallBack = new okhttp3.Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            msg.what = response.code() == 200 ? 204 : response.code();
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };

    /**
     * Extra keys put on the intent for the conference screen, for admin flag, room id, account
     * list and name.
     */
    private static final String KEY_ISADMIN = "isadmin";
    private static final String KEY_ROOM_ID = "roomid";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_CONFERENCE_NAME = "conference_name";

    /**
     * Request code shared by both ways of opening the conference screen.
     */
    private static final int activityRequestCode = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 1001 from a conference screen opened here posts video status 2, which is
        // logged as the meeting ending. Any other result leaves the status alone.
        if (requestCode == activityRequestCode && resultCode == 1001) {
            param = new HashMap<>();
            param.put("meetingId", meetingId);
            param.put("status", "2");
            OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/meet/changeMeetingVideoStatus.do", param, TAG, videoEndCallBack,TOKEN);
            LogUtil.i("onActivityResult==", "会议结束");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from whichever list the adapter currently shows, so positions follow the
        // filtered view. This local jb hides the field of the same name.
        JSONObject jb=(JSONObject)huiYiXqAdapter.getItem(position);
        try {
            // Only a declined entry (HASJOIN "0") shows its reason. A missing REASON key throws,
            // and the exception is printed with no dialog.
            if(jb.getString("HASJOIN").equals("0")){
                String reason=jb.getString("REASON");
                dialogShow(reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //不参加原因
    private void dialogShow(String title){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.update_manage_dialog, null);
        TextView content = (TextView) v.findViewById(R.id.dialog_content);
            content.setText(title);
        Button btn_cancel = (Button) v.findViewById(R.id.dialog_btn_cancel);
        final Dialog dialog = builder.create();
        dialog.show();
        // The custom view is set on the window after show(), replacing the dialog's default
        // content. The cancel button is the only way to close it from inside the view.
        dialog.getWindow().setContentView(v);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Copies the permissions AVChatManager reports missing into an array and requests them with
     * code 256. An empty list still makes the request call.
     */
    public void checkPermission() {
        List<String> lackPermissions = AVChatManager.getInstance().checkPermission(this);
        String[] permissions = new String[lackPermissions.size()];
        for (int i = 0; i < lackPermissions.size(); i++) {
            permissions[i] = lackPermissions.get(i);
        }
        MPermission.with(this)
                .setRequestCode(256).permissions(permissions).request();
    }
}
