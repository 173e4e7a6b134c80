/*
 * Listens for NIM custom notifications and starts the conference video screen when one carries a
 * conference invite. An invite is JSON whose id equals ID, with a room name, a room id and a
 * member list serialized as a nested string. buildContent produces this format and the
 * notification observer parses it. The shared singleton keeps a busy flag that blocks a second
 * launch, and a sync flag that makes invites arriving during login sync pass an age check.
 * registerObserver must be called with true to start listening and with false to stop.
 */
package com.lk.zh.main.langkunzw.chatroom.conference;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lk.zh.main.langkunzw.chatroom.activity.ConferenceAVChatActivity;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.common.Handlers;
import com.netease.nim.avchatkit.common.log.LogUtil;
import com.netease.nim.avchatkit.common.util.TimeUtil;
import com.netease.nim.avchatkit.conference.module.ConferenceAVChatAccount;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.List;

/**
 * Only one instance is used, through sharedInstance, so both flags are shared by every caller.
 */
public class ConferenceAVChatProfile {
    // data extension
    private static final String KEY_ID = "id";
    private static final String KEY_MEMBER = "members";
    private static final String KEY_CONFERENCE_NAME = "conferenceName";
    private static final String KEY_CONFERENCE_ID = "conferenceId";

    /**
     * Invites received during login sync are dropped when their timestamp is more than 45 s away
     * from now, in either direction.
     */
    private static final long OFFLINE_EXPIRY = 45000L;
    // local data
    private boolean isConferenceAVChatting = false;
    /**
     * Starts as true. After registerObserver(true), the login sync observer keeps it current.
     */
    private boolean isSyncComplete = true;
    /**
     * The id value that marks an invite. It is written by buildContent and matched by
     * isConferenceAVChatInvite.
     */
    private static final int ID = 4;

    /**
     * 构建会议邀请通知内容
     */
    public String buildContent(String conferenceName, String roomId,
                                  final List<ConferenceAVChatAccount> accounts) {
        JSONObject json = new JSONObject();
        json.put(KEY_ID, ID);
        // The members are stored as a JSON string inside the object, not as an array. The receiver
        // therefore reads them with getString and then parseArray.
        json.put(KEY_MEMBER, JSON.toJSONString(accounts));
        json.put(KEY_CONFERENCE_ID, roomId);
        json.put(KEY_CONFERENCE_NAME, conferenceName);
        return json.toString();
    }

    /**
     * 解析自定义通知JSON
     */
    private JSONObject parseContentJson(final CustomNotification notification) {
        if (notification != null) {
            String content = notification.getContent();
            // Malformed content throws here, and the notification observer's catch absorbs it.
            JSONObject json = JSONObject.parseObject(content);
            return json;
        }
        return null;
    }


    /**
     * 判断是否为群视频会议邀请
     *
     * @return true为是，false为否
     */
    private boolean isConferenceAVChatInvite(final JSONObject json) {
        if (json != null) {
            // If the content has no id, unboxing the null Integer throws NullPointerException,
            // which the observer's catch absorbs.
            int id = json.getInteger(KEY_ID);
            return id == ID;
        }
        return false;
    }

    /**
     * ********************** 观察者注册 **********************
     */
    public void registerObserver(boolean register) {
        // Passing true adds both observers and passing false removes them, so calls should be
        // paired.
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncStatusObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, register);
    }

    /**
     * 监听登录同步数据完成通知
     */
    private Observer<LoginSyncStatus> loginSyncStatusObserver = new Observer<LoginSyncStatus>() {
        @Override
        public void onEvent(LoginSyncStatus status) {
            // NO_BEGIN also counts as complete, so only a sync still in progress makes invites go
            // through the offline age check.
            isSyncComplete = (status == LoginSyncStatus.SYNC_COMPLETED) || (status == LoginSyncStatus.NO_BEGIN);
        }
    };

    /**
     * 监听自定义通知
     */
    private Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(final CustomNotification notification) {
            try {
                JSONObject notificationData = parseContentJson(notification);
                if (isConferenceAVChatInvite(notificationData)) {
                    String room = notificationData.getString(KEY_CONFERENCE_NAME);
                    String roomId = notificationData.getString(KEY_CONFERENCE_ID);
                    String accountStrs = notificationData.getString(KEY_MEMBER);
                    final List<ConferenceAVChatAccount> accounts = JSON.parseArray(accountStrs, ConferenceAVChatAccount.class);
                    LogUtil.ui("receive team video chat notification " + roomId + " room " + room);
                    // The invite is refused if this profile or the one-to-one AV chat profile
                    // reports an active call.
                    if (isConferenceAVChatting || AVChatProfile.getInstance().isAVChatting()) {
                        LogUtil.ui("cancel launch team av chat isConferenceAVChatting = " + isConferenceAVChatting);
                        Toast.makeText(AVChatKit.getContext(), "正在进行会议视频通话", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    LogUtil.ui("isSyncComplete = " + isSyncComplete);
                    if (!isSyncComplete) {
                        // offline notify
                        if (checkOfflineOutTime(notification)) {
                            return;
                        }
                    }
                    // Set before the delayed launch, so a second invite in that window is refused;
                    // the room screen clears it when it closes.
                    isConferenceAVChatting = true;
                    launchActivity(roomId, room, accounts);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 启动会议视频界面
    private void launchActivity(final String roomId, final String room, final List<ConferenceAVChatAccount> accounts) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                ConferenceAVChatActivity.startActivity(AVChatKit.getContext(), false, roomId, accounts, room);
            }
        };
        // The activity opens 200 ms later, on the shared handler.
        Handlers.sharedHandler(AVChatKit.getContext()).postDelayed(action, 200);
    }

    public boolean checkOfflineOutTime(final CustomNotification notification) {
        long time = TimeUtil.currentTimeMillis() - notification.getTime();
        LogUtil.ui("rev offline team AVChat request time = " + time);
        // For example, a notification 50000 ms old gives 50000 > 45000, so it is dropped. One
        // stamped 10000 ms in the future gives -10000, which is not below -45000, so it is
        // accepted.
        return (time > OFFLINE_EXPIRY) || (time < -OFFLINE_EXPIRY);
    }

    /**
     * The only way to clear the busy flag from outside.
     */
    public void setConferenceAVChatting(boolean teamAVChatting) {
        isConferenceAVChatting = teamAVChatting;
    }

    public boolean isConferenceAVChatting() {

        return isConferenceAVChatting;
    }

    // 单例模式
    private static class InstanceHolder {
        private final static ConferenceAVChatProfile conferenceAVChatProfile = new ConferenceAVChatProfile();
    }

    /**
     * The holder class is loaded on the first call, which creates the single instance once under
     * the JVM's class-initialization locking.
     */
    public static ConferenceAVChatProfile sharedInstance() {
        return ConferenceAVChatProfile.InstanceHolder.conferenceAVChatProfile;
    }
}
