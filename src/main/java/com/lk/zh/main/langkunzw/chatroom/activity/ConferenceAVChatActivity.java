/*
 * Runs the video-conference room screen. startActivity packs the admin flag, room id, participant
 * list and name into the Intent, and onCreate unpacks them. onCreate then fills the title and
 * participant list, marks the shared conference profile as busy and joins the room. A successful
 * join updates the status text; a failed one tears down video and RTC and closes. Leaving through
 * the button or back disables video, leaves the room, disables RTC and finishes, and result code
 * 1001 is set only for the admin.
 */
package com.lk.zh.main.langkunzw.chatroom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.chatroom.conference.ConferenceAVChatProfile;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.netease.nim.avchatkit.conference.module.ConferenceAVChatAccount;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频会议房间：显示会议名和参会人，进入时加入房间。
 * 主持人的按钮结束会议（返回 1001），参会人的按钮只是离开。
 */
public class ConferenceAVChatActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String KEY_ISADMIN = "isadmin";
    private static final String KEY_ROOM_ID = "roomid";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_CONFERENCE_NAME = "conference_name";

    private TextView maintitle, conference_state;
    private ListView member_list;
    private Button hangup;
    private boolean isAdmin;
    private String roomId, conferenceName;
    private List<ConferenceAVChatAccount> accounts;

    /**
     * Static launcher; use it so that the extras are stored under the keys onCreate reads.
     */
    public static void startActivity(Context context, boolean isAdmin, String roomId, List<ConferenceAVChatAccount> accounts, String name) {
        Intent intent = new Intent();
        intent.setClass(context, ConferenceAVChatActivity.class);
        // Starting an activity from a non-Activity context, such as the Application, requires the
        // new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(KEY_ISADMIN, isAdmin);
        intent.putExtra(KEY_ROOM_ID, roomId);
        // The cast throws ClassCastException unless the list implementation is Serializable.
        intent.putExtra(KEY_ACCOUNTS, (Serializable) accounts);
        intent.putExtra(KEY_CONFERENCE_NAME, name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_av_chat);
        Intent intent = getIntent();
        isAdmin = intent.getBooleanExtra(KEY_ISADMIN, false);
        roomId = intent.getStringExtra(KEY_ROOM_ID);
        conferenceName = intent.getStringExtra(KEY_CONFERENCE_NAME);
        // The accounts extra is required, since the loop below iterates it directly.
        accounts = (List<ConferenceAVChatAccount>) intent.getSerializableExtra(KEY_ACCOUNTS);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText(TextUtils.isEmpty(conferenceName) ? "视频会议" : conferenceName);
        conference_state = (TextView) findViewById(R.id.conference_state);
        conference_state.setText("正在加入会议...");
        member_list = (ListView) findViewById(R.id.member_list);
        hangup = (Button) findViewById(R.id.hangup);
        // The admin ends the conference and others only hang up; the button label and the result
        // code both follow isAdmin.
        hangup.setText(isAdmin ? "结束会议" : "挂断");
        hangup.setOnClickListener(this);

        //参会人列表
        List<String> names = new ArrayList<>();
        for (ConferenceAVChatAccount account : accounts) {
            // For example, an admin account "u1" is listed as "u1（主持人）".
            names.add(account.isAdmin() ? account.getAccount() + "（主持人）" : account.getAccount());
        }
        member_list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));

        // Set before joining, so the shared profile reports a conference in progress for as long
        // as this screen is up.
        ConferenceAVChatProfile.sharedInstance().setConferenceAVChatting(true);
        joinRoom();
    }

    private void joinRoom() {
        // RTC is enabled before video and before joining; joinFailed and hangUp disable them in
        // the reverse order.
        AVChatManager.getInstance().enableRtc();
        AVChatManager.getInstance().enableVideo();
        AVChatManager.getInstance().joinRoom2(roomId, AVChatType.VIDEO, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData avChatData) {
                conference_state.setText("已加入会议");
            }

            @Override
            public void onFailed(int i) {
                joinFailed();
            }

            @Override
            public void onException(Throwable throwable) {
                joinFailed();
            }
        });
    }

    private void joinFailed() {
        ToastUtils.show("加入会议失败");
        // Undoes enableVideo and then enableRtc before closing, so no video session stays active
        // after a failed join.
        AVChatManager.getInstance().disableVideo();
        AVChatManager.getInstance().disableRtc();
        finish();
    }

    //离开房间；主持人同时结束会议
    private void hangUp() {
        AVChatManager.getInstance().disableVideo();
        // The leave result is ignored, and teardown continues whatever the outcome.
        AVChatManager.getInstance().leaveRoom2(roomId, new AVChatCallback<Void>() {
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
        // Runs right after leaveRoom2 is issued, not inside its callback.
        AVChatManager.getInstance().disableRtc();
        if (isAdmin) {
            // 1001 tells the launching activity that the admin ended the conference; other
            // participants return the default result.
            setResult(1001);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hangup) {
            hangUp();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called here, so back always goes through hangUp, which finishes the
        // activity itself.
        hangUp();
    }

    @Override
    protected void onDestroy() {
        // Clears the flag on every path that destroys the activity, including joinFailed.
        ConferenceAVChatProfile.sharedInstance().setConferenceAVChatting(false);
        super.onDestroy();
    }
}
