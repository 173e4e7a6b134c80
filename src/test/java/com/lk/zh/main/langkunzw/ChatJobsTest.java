/*
 * Robolectric tests that drive MainActivity's chat and contacts tabs, the contact picker, the
 * group screen, the push service and the meeting screen. NimStandIn supplies incoming messages,
 * teams, rooms, sync states and kicks. Before each test, loggedIn logs in as zhangsan, stores the
 * server's contact list and logs NimStandIn in as u1. Picked names then appear as accounts, such
 * as 李四 as u2 and 王五 as u3. Small helpers open a tab, read list rows as strings, read a tab's
 * badge, run the picker, and build push messages and meeting invites.
 */
package com.lk.zh.main.langkunzw;

import static com.lk.zh.main.langkunzw.GroupJobsTest.layout;
import static com.lk.zh.main.langkunzw.GroupJobsTest.tapAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.message.GTTransmitMessage;
import com.lk.zh.main.langkunzw.chatroom.activity.ConferenceAVChatActivity;
import com.lk.zh.main.langkunzw.chatroom.conference.ConferenceAVChatProfile;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.push.DemoIntentService;
import com.lk.zh.main.langkunzw.select_group.JianBaoSelectActivity;
import com.lk.zh.main.langkunzw.work.DuBanActivity;
import com.lk.zh.main.langkunzw.work.HuiYiTongZhiActivity;
import com.lk.zh.main.langkunzw.work.QianPiListActivity;
import com.lk.zh.main.langkunzw.work.qianpifawen.QianPiFWListActivity;
import com.netease.nim.avchatkit.conference.module.ConferenceAVChatAccount;
import com.netease.nim.uikit.business.session.activity.MessageActivity;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.team.model.Team;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Jobs: chats (交流) through the NIM stand-in, push messages, video-meeting invites. */
public class ChatJobsTest extends JobTest {
    /**
     * Server token from login, reused by the post calls in the push test.
     */
    private String token;

    @Before
    public void loggedIn() throws Exception {
        // The meeting flag lives in a shared instance, so it is cleared first; otherwise a meeting
        // left open could make invites be refused.
        ConferenceAVChatProfile.sharedInstance().setConferenceAVChatting(false);
        token = login("zhangsan", "123456").getString("TOKEN");
        // The contact list is saved before any activity is built.
        DataSharedPreferences.getInstance(app()).addData3(post("/app/appcontacts/getAllContacts.do?orgTyped=true", "", token));
        NimStandIn.login("u1");
    }

    private static MainActivity onTab(ActivityController<MainActivity> c, int tab) {
        MainActivity m = c.get();
        ((FragmentTabHost) m.findViewById(R.id.tabhost)).getTabWidget().getChildAt(tab).performClick();
        // Tab 0 is the chat tab and tab 1 the contacts tab. The array holds only these two, so
        // other indexes cannot be waited on this way.
        waitUntil("tab " + tab, () -> m.getSupportFragmentManager().findFragmentByTag(m.getString(new int[]{R.string.jiaoliu, R.string.tongxun}[tab])) != null);
        return m;
    }

    private static ListView chats(MainActivity m) {
        // The chat fragment's root view is the ListView itself.
        return (ListView) m.getSupportFragmentManager().findFragmentByTag(m.getString(R.string.jiaoliu)).getView();
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows compare as each item's String.valueOf, for example "u2 (1)\n你好": name,
            // bracketed count, newline, last text.
            out.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return out;
    }

    private static TextView badge(MainActivity m, int tab) {
        // The bubble view R.id.qipao inside the given tab's widget.
        return ((FragmentTabHost) m.findViewById(R.id.tabhost)).getTabWidget().getChildAt(tab).findViewById(R.id.qipao);
    }

    /** Picks these rows in the contact picker the intent opens and confirms; returns its answer. */
    private static Intent pick(Intent open, String... rows) {
        JianBaoSelectActivity p = Robolectric.buildActivity(JianBaoSelectActivity.class, open).setup().get();
        // Rows are tapped in the order given, and the screen must answer with result code 300.
        tapAll(p, p.findViewById(R.id.tree_view_simple), rows);
        shadowOf(p).clickMenuItem(R.id.xuanze);
        assertEquals(300, shadowOf(p).getResultCode());
        return shadowOf(p).getResultIntent();
    }

    private static Intent nextStarted(android.app.Activity a) {
        // The start can follow later work, so it waits for it. getNextStartedActivity then removes
        // it, so the next call sees the following start.
        waitUntil("next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void chatTabListsRecentChatsAndCountsTheUnread() {
        NimStandIn.receive("u2", "u2", "你好");
        // Built after the message arrives, so the badge already counts it at startup.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("1", badge(c.get(), 0).getText().toString());
        MainActivity m = onTab(c, 0);
        assertEquals(Collections.singletonList("u2 (1)\n你好"), rows(chats(m)));
        NimStandIn.receive("u3", "u3", "开会");
        assertEquals("2", badge(m, 0).getText().toString());
        // The newest chat is listed first.
        assertEquals("u3 (1)\n开会", rows(chats(m)).get(0));
    }

    @Test
    public void plusOnTheChatTabOpensAChatWithOneOrANamedTeamWithSeveral() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = onTab(c, 0);
        m.findViewById(R.id.add_jianbao).performClick();
        Intent open = shadowOf(m).getNextStartedActivity();
        // The picker opens with 50 in memberAccounts here, and with 1 when forwarding.
        assertEquals(50, open.getIntExtra("memberAccounts", 0));
        Intent answer = pick(open, "区委办公室", "秘书科", "李四", "综合科", "王五", "区委办公室", "区政府办公室", "督查室", "赵六", "钱七");
        shadowOf(m).receiveResult(open, 300, answer);
        Intent chat = nextStarted(m);
        assertTrue(chat.getBooleanExtra(MessageActivity.EXTRA_TEAM, false));
        Team team = NimStandIn.team(chat.getStringExtra(MessageActivity.EXTRA_ACCOUNT));
        // Four members are picked here, so the name lists three and adds the count; the
        // three-member team below gets names only.
        assertEquals("李四、王五、赵六等4人", team.getName());
        Robolectric.buildActivity(MessageActivity.class, chat).setup();

        m.findViewById(R.id.add_jianbao).performClick();
        open = shadowOf(m).getNextStartedActivity();
        shadowOf(m).receiveResult(open, 300, pick(open, "区委办公室", "秘书科", "李四"));
        chat = nextStarted(m);
        assertFalse(chat.getBooleanExtra(MessageActivity.EXTRA_TEAM, true));
        assertEquals("u2", chat.getStringExtra(MessageActivity.EXTRA_ACCOUNT));
        Robolectric.buildActivity(MessageActivity.class, chat).setup();

        // After pause and resume, the list holds both new chats, each with nothing after the
        // newline.
        c.pause().resume();
        assertEquals(new HashSet<>(Arrays.asList("u2\n", "李四、王五、赵六等4人\n")), new HashSet<>(rows(chats(m))));

        // Two results are delivered: an empty GRIDNAME list, then three account and name pairs.
        // Exactly one chat starts, for the three-member team.
        shadowOf(m).receiveResult(open, 300, new Intent().putExtra("GRIDNAME", "[]"));
        shadowOf(m).receiveResult(open, 300, new Intent().putExtra("GRIDNAME", "[[\"u2\",\"李四\"],[\"u3\",\"王五\"],[\"u4\",\"赵六\"]]"));
        chat = nextStarted(m);
        assertEquals("李四、王五、赵六", NimStandIn.team(chat.getStringExtra(MessageActivity.EXTRA_ACCOUNT)).getName());
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void contactCardAndGroupChatButtonsOpenChats() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = onTab(c, 1);
        // Tapping down the tree to 李四 opens a contact card dialog whose chat button starts the
        // chat with u2.
        tapAll(m, m.findViewById(R.id.contentView), "松山区", "区委办公室", "秘书科", "李四");
        ShadowDialog.getLatestDialog().findViewById(R.id.jiaoliu).performClick();
        Intent chat = shadowOf(m).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra(MessageActivity.EXTRA_ACCOUNT));

        // APPGROUP_ID carries the group as a JSON string with its id and name.
        Intent group = new Intent(app(), QunZuXiangXIActivity.class).putExtra("APPGROUP_ID", "{\"APPGROUP_ID\":\"g1\",\"GROUP_NAME\":\"办公室群\"}");
        QunZuXiangXIActivity x = Robolectric.buildActivity(QunZuXiangXIActivity.class, group).setup().get();
        waitUntil("members", () -> ((ListView) x.findViewById(R.id.listview)).getAdapter().getCount() == 2);
        x.findViewById(R.id.qunliao).performClick();
        chat = nextStarted(x);
        Team team = NimStandIn.team(chat.getStringExtra(MessageActivity.EXTRA_ACCOUNT));
        assertEquals("办公室群", team.getName());
        // The logged-in u1 comes first, then the two listed members.
        assertEquals(Arrays.asList("u1", "u2", "u3"), team.getMembers());
        assertTrue(x.isFinishing());
    }

    @Test
    public void forwardingPicksOnePersonAndSendsThemTheMessage() {
        NimStandIn.receive("u2", "u2", "文件已发");
        MainActivity m = onTab(Robolectric.buildActivity(MainActivity.class).setup(), 0);
        ListView list = chats(m);
        // Layout gives the list real row views, which getChildAt(0) needs.
        layout(m);
        // Long-pressing the only chat and taking the dialog's first option opens the picker for
        // one recipient.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent open = shadowOf(m).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("memberAccounts", 0));
        assertEquals("选择转发的人", open.getStringExtra("title"));
        shadowOf(m).receiveResult(open, 300, pick(open, "区委办公室", "综合科", "王五"));
        // The forwarded text now heads a chat with u3, picked as 王五.
        assertEquals("u3\n文件已发", rows(chats(m)).get(0));
    }

    @Test
    public void beingLoggedInElsewhereLogsTheUserOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Being logged in elsewhere clears the stored user, shows a toast, starts LoginActivity
        // and finishes the main screen.
        NimStandIn.kick();
        waitUntil("logout", () -> DataSharedPreferences.getInstance(app()).getUser().isEmpty());
        assertEquals("您的账号已经在其他设备登陆", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private static Notification pushed(DemoIntentService s, String type) {
        // Sends one transmit message of the given type through the service. It returns the
        // notification that message posted, or null if none. Cancelling everything first means any
        // notification found came from this message.
        GTTransmitMessage msg = new GTTransmitMessage();
        msg.setMessageId("m1");
        msg.setPayloadId("p1");
        msg.setTaskId("t1");
        msg.setPayload(("{\"type\":\"" + type + "\",\"title\":\"新消息\",\"content\":\"内容" + type + "\"}").getBytes(StandardCharsets.UTF_8));
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        nm.cancelAll();
        s.onReceiveMessageData(s, msg);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    private static long refreshBroadcasts() {
        // The count is cumulative over the test, hence the i + 1 check below.
        return shadowOf(app()).getBroadcastIntents().stream().filter(i -> MainActivity.BROADCAST_ACTION.equals(i.getAction())).count();
    }

    @Test
    public void pushStoresTheClientIdAndEachTypeOpensItsScreenAndRefreshesTheBadges() throws Exception {
        DemoIntentService s = Robolectric.buildService(DemoIntentService.class).create().get();
        // The client id given to the service is stored in DataSharedPreferences.
        s.onReceiveClientId(s, "cid-42");
        assertEquals("cid-42", DataSharedPreferences.getInstance(app()).getClient());

        // types[i] must open screens[i]: jb opens MainActivity, qpf opens QianPiFWListActivity,
        // and so on.
        Class<?>[] screens = {MainActivity.class, HuiYiTongZhiActivity.class, QianPiListActivity.class, QianPiFWListActivity.class, DuBanActivity.class};
        String[] types = {"jb", "hy", "qp", "qpf", "dk"};
        for (int i = 0; i < types.length; i++) {
            Notification n = pushed(s, types[i]);
            assertEquals("新消息", shadowOf(n).getContentTitle().toString());
            assertEquals("内容" + types[i], shadowOf(n).getContentText().toString());
            assertEquals(screens[i].getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
            assertEquals(i + 1, refreshBroadcasts());
        }
        // All five notifications share one channel.
        assertEquals(1, app().getSystemService(NotificationManager.class).getNotificationChannels().size());

        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        DataSharedPreferences prefs = DataSharedPreferences.getInstance(app());
        // Zeroing the stored meeting count makes the refresh visible. The wait below ends only
        // when the count equals the server's MEETCOUNT, which must be above zero.
        prefs.addHuiYi(0);
        pushed(s, "hy");
        JSONObject counts = JSONObject.parseObject(post("/app/documents/everyBusinessCount.do", "", token)).getJSONObject("data");
        int meetings = counts.getIntValue("MEETCOUNT");
        assertTrue(meetings > 0);
        waitUntil("badges refreshed", () -> prefs.getHuiYi() == meetings);
        // Tab 2's badge must equal the sum of every count in the server's answer.
        int total = 0;
        for (String k : counts.keySet()) {
            total += counts.getIntValue(k);
        }
        settle();
        assertEquals(String.valueOf(total), badge(m, 2).getText().toString());
    }


    @Test
    public void otherPushesOpenNothingAndNoneArePostedWhenLoggedOut() {
        DemoIntentService s = Robolectric.buildService(DemoIntentService.class).create().get();
        // An unknown type still posts, but its content intent names no screen and no refresh is
        // broadcast.
        Notification n = pushed(s, "sp");
        assertNull(shadowOf(n.contentIntent).getSavedIntent().getComponent());
        assertEquals(0, refreshBroadcasts());
        // With the stored user emptied, as after the kick, a push posts nothing and broadcasts
        // nothing.
        DataSharedPreferences.getInstance(app()).addUser("");
        assertNull(pushed(s, "hy"));
        assertEquals(0, refreshBroadcasts());
    }

    private static CustomNotification invite(String room, long ageMillis) {
        // Builds a meeting invite titled 周例会 for the given room, hosted by u2 as admin. Its time
        // is set ageMillis in the past so that invite age can be tested.
        ConferenceAVChatAccount host = new ConferenceAVChatAccount();
        host.setAccount("u2");
        host.setAdmin(true);
        CustomNotification n = new CustomNotification();
        n.setContent(ConferenceAVChatProfile.sharedInstance().buildContent("周例会", room, Collections.singletonList(host)));
        n.setTime(System.currentTimeMillis() - ageMillis);
        return n;
    }

    private static Intent startedRoom() {
        // Runs main-looper work due within 300 ms, then returns the next started activity, or
        // null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void aMeetingInviteOpensTheRoomAndASecondOneIsRefusedMeanwhile() {
        NimStandIn.createRoom("r1");
        NimStandIn.notify(invite("r1", 0));
        Intent room = startedRoom();
        assertEquals(ConferenceAVChatActivity.class.getName(), room.getComponent().getClassName());
        ActivityController<ConferenceAVChatActivity> c = Robolectric.buildActivity(ConferenceAVChatActivity.class, room).setup();
        TextView state = c.get().findViewById(R.id.conference_state);
        // Waits until the screen reports it has joined, then checks the title and that u1 is in
        // the room.
        waitUntil("joined", () -> "已加入会议".equals(state.getText().toString()));
        assertEquals("周例会", ((TextView) c.get().findViewById(R.id.maintitle)).getText().toString());
        assertTrue(NimStandIn.roomMembers("r1").contains("u1"));

        // While the first meeting runs, a second invite only shows a toast.
        NimStandIn.notify(invite("r2", 0));
        assertEquals("正在进行会议视频通话", ShadowToast.getTextOfLatestToast());
        assertNull(startedRoom());

        // Hanging up and destroying the screen empties room r1, after which a new invite is
        // accepted.
        c.get().findViewById(R.id.hangup).performClick();
        c.destroy();
        assertNull(NimStandIn.roomMembers("r1"));
        NimStandIn.notify(invite("r2", 0));
        assertEquals("r2", startedRoom().getStringExtra("roomid"));
    }

    @Test
    public void whileSyncingOnlyInvitesYoungerThan45SecondsCount() {
        // During sync, a 60 s old invite is dropped and a 10 s old one opens its room.
        NimStandIn.syncStatus(LoginSyncStatus.BEGIN_SYNC);
        NimStandIn.notify(invite("r1", 60000));
        assertNull(startedRoom());
        NimStandIn.notify(invite("r1", 10000));
        assertEquals("r1", startedRoom().getStringExtra("roomid"));
        // Clears the meeting flag so the next invite is judged only on its age.
        ConferenceAVChatProfile.sharedInstance().setConferenceAVChatting(false);
        // Once sync completes, age no longer matters, so a 60 s old invite opens r3.
        NimStandIn.syncStatus(LoginSyncStatus.SYNC_COMPLETED);
        NimStandIn.notify(invite("r3", 60000));
        assertEquals("r3", startedRoom().getStringExtra("roomid"));
    }
}
