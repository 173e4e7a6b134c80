/* Stand-in for the NetEase NIM AVChat SDK (com.netease.nimlib.sdk.avchat), a cloud service the registry lacks: multi-party
 * video rooms kept in NimStandIn (create, join, leave); the engine switches do nothing. No media flows.
 * Callbacks are answered on the main thread. */
package com.netease.nimlib.sdk.avchat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import java.util.ArrayList;
import java.util.List;

public class AVChatManager {
    /** Failure codes: the room exists already / there is no such room. */
    public static final int ROOM_EXISTS = 417;
    public static final int ROOM_NOT_FOUND = 404;

    private static final AVChatManager instance = new AVChatManager();

    public static AVChatManager getInstance() {
        return instance;
    }

    /** Adds the room; fails with ROOM_EXISTS when a room of that name is open. */
    public void createRoom(final String roomName, String extraMessage, final AVChatCallback<AVChatChannelInfo> callback) {
        final boolean created = NimStandIn.createRoom(roomName);
        NimStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (created) {
                    callback.onSuccess(new AVChatChannelInfo());
                } else {
                    callback.onFailed(ROOM_EXISTS);
                }
            }
        });
    }

    /** Joins an open room as the logged-in account; fails with ROOM_NOT_FOUND otherwise. */
    public void joinRoom2(final String roomName, AVChatType type, final AVChatCallback<AVChatData> callback) {
        final boolean joined = NimStandIn.joinRoom(roomName);
        NimStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (joined) {
                    callback.onSuccess(new AVChatData());
                } else {
                    callback.onFailed(ROOM_NOT_FOUND);
                }
            }
        });
    }

    public void leaveRoom2(String roomName, final AVChatCallback<Void> callback) {
        NimStandIn.leaveRoom(roomName);
        NimStandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(null);
            }
        });
    }

    public boolean enableRtc() {
        return true;
    }

    public boolean disableRtc() {
        return true;
    }

    public boolean enableVideo() {
        return true;
    }

    public boolean disableVideo() {
        return true;
    }

    public void stopVideoPreview() {
    }

    /** The permissions a video call needs that the app does not hold yet. */
    public List<String> checkPermission(Context context) {
        List<String> lack = new ArrayList<>();
        for (String p : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                lack.add(p);
            }
        }
        return lack;
    }
}
