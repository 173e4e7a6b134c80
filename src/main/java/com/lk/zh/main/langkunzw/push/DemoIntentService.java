/*
 * Receives push SDK callbacks and turns pass-through messages into system notifications. onCreate
 * loads the shared preferences object. onReceiveMessageData then checks it for a stored user, and
 * onReceiveClientId writes the client id into it. A payload is parsed as a flat JSON map of
 * strings. Its type picks the activity the notification opens, and for five known types it also
 * sends a MainActivity.BROADCAST_ACTION broadcast right away. notification then builds and posts
 * the notice under a random id.
 */
package com.lk.zh.main.langkunzw.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.lk.zh.main.langkunzw.MainActivity;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.work.DuBanActivity;
import com.lk.zh.main.langkunzw.work.HuiYiTongZhiActivity;
import com.lk.zh.main.langkunzw.work.QianPiListActivity;
import com.lk.zh.main.langkunzw.work.qianpifawen.QianPiFWListActivity;

import java.util.HashMap;
import java.util.Random;

/**
 * 继承 GTIntentService 接收来自个推的消息
 */
public class DemoIntentService extends GTIntentService {

    /**
     * Set in onCreate; the callbacks below rely on it being non-null.
     */
    DataSharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = DataSharedPreferences.getInstance(getApplicationContext());
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    //=============== 接收消息 ===============//
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.e("GTIntentService", "onReceiveClientId -> " + "onReceiveMessageData");
        Log.e("GTIntentService", msg.getMessageId());
        Log.e("GTIntentService", msg.getPayloadId());
        Log.e("GTIntentService", msg.getTaskId());
        // Decodes the payload bytes with the platform default charset.
        String payload = new String(msg.getPayload());
        if (!TextUtils.isEmpty(payload)) {
            // Without a stored user the message is dropped, so neither a broadcast nor a
            // notification happens.
            if (!TextUtils.isEmpty(sharedPreferences.getUser())) {
                // A nested object or array value makes Gson throw JsonSyntaxException, and nothing
                // in this method catches it.
                HashMap<String, String> item = Tools.mGson().fromJson(payload, new TypeToken<HashMap<String, String>>() {
                }.getType());
                // intent gets no target class for sp, for an unknown type or for a missing type,
                // yet a notification is still posted with it and no broadcast is sent.
                Intent intent = new Intent();
                Intent intentBroadCast = new Intent();
                // Worked example: {"type":"qp","title":"T","content":"C"} matches the qp branch.
                // It sets QianPiListActivity as the target, sends BROADCAST_ACTION, and shows a
                // notice titled T with text C.
                if ("jb".equals(item.get("type"))) {
                    intent.setClass(getApplicationContext(), MainActivity.class);
                    intentBroadCast.setAction(MainActivity.BROADCAST_ACTION);
                    sendBroadcast(intentBroadCast);
                } else if ("hy".equals(item.get("type"))) {
                    intent.setClass(getApplicationContext(), HuiYiTongZhiActivity.class);
                    intentBroadCast.setAction(MainActivity.BROADCAST_ACTION);
                    sendBroadcast(intentBroadCast);
                } else if ("sp".equals(item.get("type"))) {
                } else if ("qp".equals(item.get("type"))) {
                    intent.setClass(getApplicationContext(), QianPiListActivity.class);
                    intentBroadCast.setAction(MainActivity.BROADCAST_ACTION);
                    sendBroadcast(intentBroadCast);
                } else if ("qpf".equals(item.get("type"))) {
                    intent.setClass(getApplicationContext(), QianPiFWListActivity.class);
                    intentBroadCast.setAction(MainActivity.BROADCAST_ACTION);
                    sendBroadcast(intentBroadCast);
                } else if ("dk".equals(item.get("type"))) {
                    intent.setClass(getApplicationContext(), DuBanActivity.class);
                    intentBroadCast.setAction(MainActivity.BROADCAST_ACTION);
                    sendBroadcast(intentBroadCast);
                }
                // nextInt(10) yields ids 0 to 9, so a new notice replaces any shown one that drew
                // the same id. A missing title or content key passes null.
                notification(item.get("title"), item.get("content"), intent, new Random().nextInt(10));
                Log.d("DDDD", "通知标题" + item.get("title") + "通知内容" + item.get("content"));
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
        // Runs each time the SDK reports a client id, and each report is passed to addClient.
        sharedPreferences.addClient(clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e("GTIntentService", "onReceiveOnlineState" + (online ? "在线" : "离线"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d("GTIntentService", "onReceiveCommandResult -> " + cmdMessage);
    }

    /**
     * Only logs; nothing is shown or opened from this callback.
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage message) {
        Log.d("GTIntentService", "onNotificationMessageArrived -> " + "appid = " + message.getAppid()
                + "\ntaskid = " + message.getTaskId() + "\nmessageid = " + message.getMessageId() + "\npkg = " + message.getPkgName()
                + "\ncid = " + message.getClientId() + "\ntitle = " + message.getTitle() + "\ncontent = " + message.getContent()

        );
    }

    /**
     * Only logs; any navigation for a tapped message comes from the PendingIntent built in
     * notification.
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage message) {
        Log.d("GTIntentService", "onNotificationMessageClicked -> " + "appid = " + message.getAppid()
                + "\ntaskid = " + message.getTaskId() + "\nmessageid = " + message.getMessageId() + "\npkg = " + message.getPkgName()
                + "\ncid = " + message.getClientId() + "\ntitle = " + message.getTitle() + "\ncontent = " + message.getContent());
    }

    /**
     * Posts one notice. Any exception, such as from a missing system service, is printed and
     * swallowed, so callers never see a failure.
     */
    public void notification(String title, String message, Intent intent, int notificationId) {
        try {
            NotificationManager notificationManger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Every notification goes to the one channel of the app on Android 8 and later.
            String channelId = getPackageName();
            // On Android 8 and later the channel is created on every call. For an existing channel
            // the system keeps the importance and sound it already has and updates only name and
            // description, so the description follows the latest message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //唯一的通知通道的id
                //通知通道的名称
                NotificationChannel mChannel = new NotificationChannel(channelId, "松山党政通", NotificationManager.IMPORTANCE_LOW);
                // 配置通知通道的属性
                mChannel.setDescription(message);

                // 设置通知音效
                Uri mUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                mChannel.setSound(mUri,Notification.AUDIO_ATTRIBUTES_DEFAULT);
                //在notificationmanager中创建该通知通道
                notificationManger.createNotificationChannel(mChannel);
            }
            // This constructor sets no channel; on Android 8 and later the channel id is set
            // separately below.
            Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setTicker("松山党政通:您的新消息");
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(message);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //在创建的通知渠道上发送通知
                mBuilder.setChannelId(channelId);
            }
            // Request code 0 and no flags for every notice, so two notices with the same target
            // activity share one PendingIntent.
            PendingIntent ma = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
            mBuilder.setContentIntent(ma);
            // Each setDefaults call replaces the previous value, so only the final DEFAULT_ALL
            // takes effect.
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);//提示音
            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);//指示灯
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);//震动
            mBuilder.setDefaults(Notification.DEFAULT_ALL);//   Notification.DEFAULT_ALL 全部属性（包括上面所有属性综合）
            Notification notification = mBuilder.build();
            // FLAG_AUTO_CANCEL removes the notice once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Posting with an id that is already shown replaces that notice instead of adding
            // another.
            notificationManger.notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
