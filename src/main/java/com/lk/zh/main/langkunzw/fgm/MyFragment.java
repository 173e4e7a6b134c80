/*
 * Shows the signed-in user's profile tab: it reads the stored user JSON to fill in the name and
 * avatar, and turns taps on its rows into launches of other screens, each handed the stored token.
 * The version check runs through an OkHttp callback on a background thread, which packs the status
 * and body into a Message for mHandler so the dialog or toast is shown on the main thread. Logout
 * goes through a confirm dialog before calling Tools.logout and finishing the host activity.
 * update, from UpdateHeadInterface, saves a new icon URL back into preferences and reloads the
 * avatar with Glide.
 */
package com.lk.zh.main.langkunzw.fgm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lk.zh.main.langkunzw.MyHuiYiActivity;
import com.lk.zh.main.langkunzw.MyJianBaoActivity;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.YjfkListActivity;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.myNote.MyNoteActivity;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.utils.UpdateHeadInterface;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;

import java.io.IOException;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener, UpdateHeadInterface{

    private static final String TAG = "MyFragment";
    private View view;

    private RelativeLayout myjianbao;//我的简报
    private RelativeLayout myhuiyi;//我的会议
    private RelativeLayout Notepad;//记事本
    private LinearLayout yijianfankui;//意见反馈
    private LinearLayout layout;//退出按钮
    private LinearLayout version;//版本更新
    private LinearLayout headedit;//编辑头像
    /**
     * Handed to the photo picker as its preselection; nothing in this class ever adds to it, so
     * the picker opens with nothing selected.
     */
    private ArrayList<String>selectedPhotos=new ArrayList<>();
    private TextView name;//用户名
    ImageView head;


    /**
     * Shared by the upgrade dialog and the logout dialog; each click listener dismisses whichever
     * dialog was assigned here last.
     */
    AlertDialog alertDialog;
    private Context mContext;
    private DataSharedPreferences sharedPreferences;
    /**
     * Set only in initData from the stored user and passed to every launched screen and to the
     * version request; stays null if parsing stopped before it.
     */
    String TOKEN;
    JSONObject user;
    private LoadingWindow loading;

    /**
     * Created with the fragment on the main thread, so its messages are handled there; codes are
     * 202 for a successful version reply, 500 for a failed request, 307 for a service error, and
     * anything else is ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            // Runs for every message before the switch, whatever the outcome.
            loading.dissmiss();
            try {
                switch (msg.what) {
                    case 202:
                        // The reply body must be JSON holding needUpgrade, versionDesc and
                        // downloadURL; a missing key throws and lands in the catch below, so no
                        // dialog or toast appears.
                        final JSONObject  upgradeInfo = new JSONObject(msg.obj.toString());
                        if(upgradeInfo.getBoolean("needUpgrade")) {
                            alertDialog = DialogTools.viewUpdateApp(mContext, R.layout.dialog_delete, upgradeInfo.getString("versionDesc"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.qurtn:
                                            alertDialog.dismiss();
                                            // 更新

                                            Intent intent = new Intent();
                                            // The download address is opened as an ACTION_VIEW
                                            // intent, so whichever app handles the link performs
                                            // the download.
                                            intent.setAction("android.intent.action.VIEW");
                                            Uri content_url = null;
                                            try {
                                                content_url = Uri.parse(upgradeInfo.get("downloadURL").toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            intent.setData(content_url);
                                            startActivity(intent);

                                            break;
                                        case R.id.delbtn:
                                            alertDialog.dismiss();
                                            break;

                                    }
                                }
                            }, new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // Returning false leaves key events such as Back to the
                                    // dialog's default handling.
                                    return false;
                                }
                            });
                            alertDialog.show();
                        }else {
                            // No upgrade needed: reports the local version code from
                            // Tools.getCode.
                            Toast.makeText(mContext, "当前为最新版本:"+ Tools.getCode(mContext), Toast.LENGTH_LONG).show();
                        }

                        break;
                    case 500: // net error
                        Toast.makeText(mContext, R.string.error_network,
                                Toast.LENGTH_LONG).show();
                        break;
                    case 307: // 服务异常
                        ToastUtils.show("网络异常");
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Preferences and context are fetched here, before onCreateView, because initView,
        // initData and the handler all depend on them.
        sharedPreferences = DataSharedPreferences.getInstance(getActivity());
        mContext = getActivity();
    }

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The inflated view is cached, so a later onCreateView reuses it without inflating again
        // or re-reading the user.
        if (view == null) {
            view = inflater.inflate(
                    R.layout.fragment_my, container, false);
            initView();
            initData();

        }
        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned; otherwise adding it again throws IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Order matters: the user object must be parsed before update writes ICON into it, and a
     * missing ICON key throws before TOKEN and the name are read, leaving both unset.
     */
    private void initData() {
        try {
            user = new JSONObject(sharedPreferences
                    .getUser());
            update(user.getString("ICON"));
            TOKEN = user.getString("TOKEN");
            name.setText(user.getString("NAME"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {

        // mHandler calls dissmiss on this window for every message, so it has to exist before any
        // version reply can arrive.
        loading = new LoadingWindow(getActivity(),R.style.loading);

        name = (TextView) view.findViewById(R.id.name);

        myjianbao = (RelativeLayout) view.findViewById(R.id.myjianbao);
        myjianbao.setOnClickListener(this);
        myhuiyi = (RelativeLayout) view.findViewById(R.id.myhuiyi);
        myhuiyi.setOnClickListener(this);
        Notepad = (RelativeLayout) view.findViewById(R.id.Notepad);
        Notepad.setOnClickListener(this);
        yijianfankui = (LinearLayout) view.findViewById(R.id.yijianfankui);
        yijianfankui.setOnClickListener(this);
        layout = (LinearLayout) view.findViewById(R.id.layout);
        layout.setOnClickListener(this);
        head = (ImageView) view.findViewById(R.id.head);
        head.setOnClickListener(this);
        headedit=(LinearLayout)view.findViewById(R.id.headedit);
        headedit.setOnClickListener(this);
        version = (LinearLayout) view.findViewById(R.id.version);
        version.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // 我的简报
            case R.id.myjianbao:
                Intent intent = new Intent();
                intent.putExtra("token", TOKEN);
                intent.setClass(getActivity(), MyJianBaoActivity.class);
                startActivity(intent);
                break;
            // 我的会议
            case R.id.myhuiyi:
                Intent intent1 = new Intent();
                intent1.putExtra("token", TOKEN);
                intent1.setClass(getActivity(), MyHuiYiActivity.class);
                startActivity(intent1);
                break;
            // 记事本
            case R.id.Notepad:
                Intent intent2 = new Intent();
                intent2.putExtra("token", TOKEN);
                intent2.setClass(getActivity(), MyNoteActivity.class);
                startActivity(intent2);
                break;

            case R.id.headedit:
                // Picks at most one photo, with the camera offered and no preview; the picker is
                // started from the host activity, so its result goes to the activity rather than
                // to this fragment.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setPreviewEnabled(false)
                        .setSelected(selectedPhotos)
                        .start(getActivity());
                break;
            // 版本更新
            case R.id.version:
              UpdataVersion();
                break;
            case R.id.layout:
                // The logout confirmation reuses the dialog_delete layout: qurtn confirms and
                // delbtn cancels.
                alertDialog = DialogTools.viewTitleLayout(getActivity(), R.layout.dialog_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.qurtn:
                                alertDialog.dismiss();
                                Tools.logout();
                                // The fragment may already be detached when the button is tapped,
                                // in which case getActivity returns null.
                                if(getActivity()!=null){
                                getActivity().finish();
                            }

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

                // 意见反馈
            case R.id.yijianfankui:
                Intent intent3 = new Intent();
                intent3.putExtra("token", TOKEN);
                intent3.setClass(getActivity(), YjfkListActivity.class);
                startActivity(intent3);
                break;
            default:
                break;
        }

    }

    @Override
    public void update(String ICON) {
        try {
            user.put("ICON", ICON);
            sharedPreferences.addUser(user.toString());

            if ( !TextUtils.isEmpty(ICON)) {
                Glide.with(this)
                        .load(ICON+"?1="+Tools.getRandom(""))
                        .into(head);
            } 
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    // 获取版本更新信息
    public void UpdataVersion() {

        // Sends the local version code and deviceSystem=android, tags the request with TAG and
        // attaches the token.
        OkHttpUtils.getInstane().httpGet("https://203.0.113.10:30811/appVersion/versionInspect.do?versionNO="+Tools.getCode(mContext)+"&deviceSystem=android", TAG, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(500);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This callback runs on an OkHttp worker thread, so no UI is touched here; the
                // result is handed to mHandler instead.
                Message msg = mHandler.obtainMessage();
                // HTTP 200 is renamed 202 to select the upgrade branch; any other status, such as
                // 307, is passed through unchanged.
                msg.what = response.code() == 200 ? 202 : response.code();
                // The body can be read only once, so it is turned into a String here and carried
                // in the message.
                msg.obj = response.body().string();
                mHandler.sendMessage(msg);
                call.cancel();
            }
        },TOKEN);
    }


}
