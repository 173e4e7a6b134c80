/*
 * Robolectric tests for the meeting flow: the notice list (HuiYiTongZhiActivity), publishing
 * (AddHuiYiActivity), the detail screen (HuiYiXqActivity), the video room
 * (ConferenceAVChatActivity) and the own-meetings list (MyHuiYiActivity). Tests seed data either
 * by publish(), which posts straight to /app/meet/save.do, or by the server's existing meetings
 * m1, m2 and m3. They then check both what the screens show and what the server answers to the
 * same user. Screens are read through adapter getView calls rather than layout, and results of the
 * people picker and the video room are handed back with receiveResult. NimStandIn.login switches
 * the current IM account, and the video test relies on that order of switches.
 */
package com.lk.zh.main.langkunzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lk.zh.main.langkunzw.chatroom.activity.ConferenceAVChatActivity;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.ServerSetting;
import com.lk.zh.main.langkunzw.utils.data.WheelView;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshListView;
import com.lk.zh.main.langkunzw.work.AddHuiYiActivity;
import com.lk.zh.main.langkunzw.work.HuiYiTongZhiActivity;
import com.lk.zh.main.langkunzw.work.HuiYiXqActivity;
import com.netease.nimlib.sdk.NimStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs: meeting notices, publish a meeting, meeting detail, the video meeting, my meetings. */
public class MeetingJobsTest extends JobTest {

    @Test
    public void noticesListPageAndRefresh() throws Exception {
        String lisi = login("lisi", "123456").getString("TOKEN");
        for (int i = 0; i < 10; i++) {
            publish(lisi, "会议" + i);
        }
        login("zhangsan", "123456");
        HuiYiTongZhiActivity a = Robolectric.buildActivity(HuiYiTongZhiActivity.class).setup().get();
        waitUntil("page 0", () -> rows(a) == 10);
        // The stored unread count is the 10 new meetings plus the 1 notice zhangsan had not read
        // yet, so 11.
        assertEquals(11, DataSharedPreferences.getInstance(a).getHuiYi());
        // Newest first: the last published, 会议9, is row 0, and its check dot marks it unread.
        assertEquals("会议9", text(row(a, 0), R.id.huiyi_title));
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.check).getVisibility());
        // false asks for the next page, which adds the 3 older notices (10 + 3 = 13). true
        // refreshes and drops back to page 0 with 10 rows.
        pull((PullToRefreshListView) a.findViewById(R.id.listview), false);
        waitUntil("page 1", () -> rows(a) == 13);
        pull((PullToRefreshListView) a.findViewById(R.id.listview), true);
        waitUntil("page 0 again", () -> rows(a) == 10);
    }

    @Test
    public void openingAnUnreadNoticeMarksItReadAndLowersTheBadge() throws Exception {
        login("zhangsan", "123456");
        HuiYiTongZhiActivity a = Robolectric.buildActivity(HuiYiTongZhiActivity.class).setup().get();
        waitUntil("notices", () -> rows(a) == 3);
        // Of zhangsan's 3 notices only one is unread, and it is m2 at row 0.
        assertEquals(1, DataSharedPreferences.getInstance(a).getHuiYi());
        list(a).performItemClick(null, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(HuiYiXqActivity.class.getName() + " m2", open.getComponent().getClassName() + " " + open.getStringExtra("MEETINGID"));
        // Opening it clears the row's dot and the stored count at once, before the detail screen
        // has loaded anything.
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.check).getVisibility());
        assertEquals(0, DataSharedPreferences.getInstance(a).getHuiYi());
    }

    @Test
    public void publishedMeetingReachesTheParticipantsAndThePublisher() throws Exception {
        login("zhangsan", "123456");
        HuiYiTongZhiActivity notices = Robolectric.buildActivity(HuiYiTongZhiActivity.class).setup().get();
        waitUntil("notices", () -> rows(notices) == 3);
        notices.findViewById(R.id.create_huiyi).performClick();
        Intent add = shadowOf(notices).getNextStartedActivity();
        AddHuiYiActivity p = Robolectric.buildActivity(AddHuiYiActivity.class, add).setup().get();
        ((EditText) p.findViewById(R.id.title)).setText("汛期值班部署会");
        ((EditText) p.findViewById(R.id.address)).setText("五楼会议室");
        // Opens the date wheels in a popup window. The test turns them directly and then confirms
        // with tv_ensure.
        p.findViewById(R.id.huiyiriqi).performClick();
        View wheels = shadowOf(app()).getLatestPopupWindow().getContentView();
        // Index 40 is 2030, so the year wheel starts at 1990. The day is set to index 30 (the
        // 31st) while January is chosen, and only then is the month moved to February. The
        // assertion below expects 2030-02-28, so the day is clamped to February's length. Hour 9
        // and minute 30 are plain indexes.
        int[][] turns = {{R.id.wv_year, 2030 - 1990}, {R.id.wv_month, 0}, {R.id.wv_day, 30}, {R.id.wv_month, 1},
                {R.id.wv_hour, 9}, {R.id.wv_minute, 30}};
        for (int[] turn : turns) {
            ((WheelView) wheels.findViewById(turn[0])).setCurrentItem(turn[1]);
        }
        wheels.findViewById(R.id.tv_ensure).performClick();
        assertEquals("2030-02-28 09:30", text(p, R.id.HYRQ));
        // zhaojiren picks the convener (u2 李四) and save_list the participants (u1 and u4). Each
        // click starts the picker that pick() answers right after.
        p.findViewById(R.id.zhaojiren).performClick();
        pick(p, "[[\"u2\",\"李四\"]]", "u2");
        assertEquals("李四", text(p, R.id.FBRNAME));
        p.findViewById(R.id.save_list).performClick();
        pick(p, "[[\"u1\",\"张三\"],[\"u4\",\"赵六\"]]", "u1", "u4");
        p.findViewById(R.id.group_shipin).performClick();
        p.findViewById(R.id.group_shi).performClick();
        // upload posts the meeting and finishes the screen with result code 1850. Handing that
        // code to the notice list makes it reload.
        p.findViewById(R.id.upload).performClick();
        waitUntil("published", p::isFinishing);
        assertEquals(1850, shadowOf(p).getResultCode());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        shadowOf(notices).receiveResult(add, 1850, null);
        waitUntil("reloaded", () -> rows(notices) == 4);
        assertEquals("汛期值班部署会", text(row(notices, 0), R.id.huiyi_title));
        assertEquals(View.VISIBLE, row(notices, 0).findViewById(R.id.huiyi_state).getVisibility());
        // zhaoliu (u4) is a participant, so the meeting tops his own notice list with the chosen
        // title, time, convener and TYPE. zhangsan, the publisher, finds it among his meetings.
        JSONObject notice = JSON.parseObject(post("/app/meet/list.do", "pageNum=0", token("zhaoliu")))
                .getJSONArray("listData").getJSONObject(0);
        assertEquals("汛期值班部署会 2030-02-28 09:30 李四 2", String.join(" ", notice.getString("TITLE"),
                notice.getString("HYRQ"), notice.getString("ZCRNAME"), notice.getString("TYPE")));
        assertTrue(post("/app/meet/mymeetings.do", "pageNum=0", token("zhangsan")).contains("汛期值班部署会"));
    }

    @Test
    public void anEmptyFieldSaysSoAndNothingIsSent() throws Exception {
        login("zhangsan", "123456");
        AddHuiYiActivity p = Robolectric.buildActivity(AddHuiYiActivity.class).setup().get();
        View upload = p.findViewById(R.id.upload);
        upload.performClick();
        assertEquals("请输入会议主题", ShadowToast.getTextOfLatestToast());
        ((EditText) p.findViewById(R.id.title)).setText("会");
        upload.performClick();
        assertEquals("请输入会议地址", ShadowToast.getTextOfLatestToast());
        ((EditText) p.findViewById(R.id.address)).setText("楼");
        upload.performClick();
        assertEquals("请选择召集人", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.zhaojiren).performClick();
        pick(p, "[[\"u2\",\"李四\"]]", "u2");
        p.findViewById(R.id.huiyiriqi).performClick();
        // tv_cancle closes the wheels without setting a time, so the time is still missing.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_cancle).performClick();
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
        upload.performClick();
        assertEquals("请选择会议时间", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.huiyiriqi).performClick();
        // Confirming the untouched wheels sets a time, which leaves only the participants empty.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ensure).performClick();
        upload.performClick();
        assertEquals("请选择参会人员", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        // zhangsan still has only his one existing meeting on the server, so no failed attempt
        // sent anything.
        assertEquals(1, JSON.parseObject(post("/app/meet/mymeetings.do", "pageNum=0", token("zhangsan")))
                .getJSONArray("listData").size());
    }

    @Test
    public void detailShowsTheMeetingFiltersThePeopleAndCallsOrTextsOne() throws Exception {
        login("zhangsan", "123456");
        HuiYiXqActivity d = detail("m1");
        assertEquals(Arrays.asList("周例会", "张三", "李四", "2019-05-13 09:00", "三楼会议室", "普通", "参加"),
                texts(d, R.id.HYTitle, R.id.FBRNAME, R.id.ZCRNAME, R.id.HYRQ, R.id.SITE, R.id.TYPE, R.id.MYCHOICE));
        assertEquals(Arrays.asList("全员 3人", "未读 1人", "参加 1人", "不参加 1人"),
                texts(d, R.id.PERSONSCOUNT, R.id.NOREADCOUNT, R.id.JOINCOUNT, R.id.NOJOINCOUNT));
        assertEquals(View.GONE, d.findViewById(R.id.ISZJR).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.STATUSRELA).getVisibility());
        assertEquals(Arrays.asList("张三 参加", "李四 未读", "王五 不参加"), people(d));
        // Each count label filters the people list to that state, and PERSONSCOUNT shows everyone
        // again.
        d.findViewById(R.id.NOREADCOUNT).performClick();
        assertEquals(Arrays.asList("李四 未读"), people(d));
        d.findViewById(R.id.JOINCOUNT).performClick();
        assertEquals(Arrays.asList("张三 参加"), people(d));
        d.findViewById(R.id.NOJOINCOUNT).performClick();
        assertEquals(Arrays.asList("王五 不参加"), people(d));
        // With the 不参加 filter on, row 0 is 王五, and tapping him shows his decline reason in a
        // dialog.
        persons(d).performItemClick(null, 0, 0);
        assertEquals("下乡调研", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)));
        d.findViewById(R.id.PERSONSCOUNT).performClick();
        // Row 1 of the full list is 李四. Its duanxin and phone buttons start an SMS and a dial
        // intent to his number.
        View lisi = persons(d).getAdapter().getView(1, null, persons(d));
        lisi.findViewById(R.id.duanxin).performClick();
        Intent sms = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " smsto:13800000002", sms.getAction() + " " + sms.getData());
        lisi.findViewById(R.id.phone).performClick();
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13800000002", dial.getAction() + " " + dial.getData());
    }

    @Test
    public void acceptingCountsMeIn() throws Exception {
        login("lisi", "123456");
        HuiYiXqActivity d = detail("m1");
        assertEquals("未选择", text(d, R.id.MYCHOICE));
        choose(d, R.id.selectes);
        waitUntil("accepted", () -> "参加".equals(text(d, R.id.MYCHOICE)));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("未读 0人", "参加 2人"), texts(d, R.id.NOREADCOUNT, R.id.JOINCOUNT));
    }

    @Test
    public void decliningAsksForAReasonThatShowsOnThePerson() throws Exception {
        login("lisi", "123456");
        HuiYiXqActivity d = detail("m2");
        // 不参加 needs a confirm (qurtn) and then a reason. Submitting an empty reason only shows a
        // toast, so the choice has to be made again.
        choose(d, R.id.publics);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.qurtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.reply_sub).performClick();
        assertEquals("请填写原因！", ShadowToast.getTextOfLatestToast());
        choose(d, R.id.publics);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.qurtn).performClick();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reason.findViewById(R.id.reply_text)).setText("外出开会");
        reason.findViewById(R.id.reply_sub).performClick();
        waitUntil("declined", () -> "不参加".equals(text(d, R.id.MYCHOICE)));
        assertEquals("不参加 1人", text(d, R.id.NOJOINCOUNT));
        d.findViewById(R.id.NOJOINCOUNT).performClick();
        assertEquals(Arrays.asList("李四 不参加"), people(d));
        persons(d).performItemClick(null, 0, 0);
        assertEquals("外出开会", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)));
        // lisi is a participant of m2, which has not started, so tapping ISZJR must start no
        // screen. waitUntil with an always-true condition gives the tap's work one turn before the
        // check.
        d.findViewById(R.id.ISZJR).performClick();
        waitUntil("idle", () -> true);
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void publisherStartsTheVideoMeetingOnceAParticipantJoinsAndEndingClosesIt() throws Exception {
        String token = login("wangwu", "123456").getString("TOKEN");
        NimStandIn.login("u3");
        HuiYiXqActivity host = detail("m2");
        assertEquals("开启视频会议", text(host, R.id.ISZJR));
        // As publisher, tapping ISZJR starts the meeting on the server (STATUS 1) and opens the
        // room with isadmin true. room() checks that exactly this screen was started, and no
        // second one follows.
        host.findViewById(R.id.ISZJR).performClick();
        Intent room = room(host);
        assertTrue(room.getBooleanExtra("isadmin", false));
        List<String> everyone = people(host);
        waitUntil("started", () -> "已开始".equals(text(host, R.id.STATUS)));
        assertNull(shadowOf(host).getNextStartedActivity());
        // A filter followed by PERSONSCOUNT must give back the same full list as before the
        // meeting started.
        host.findViewById(R.id.NOREADCOUNT).performClick();
        host.findViewById(R.id.PERSONSCOUNT).performClick();
        assertEquals(everyone, people(host));
        assertEquals(1, info(token, "m2").getIntValue("STATUS"));
        ActivityController<ConferenceAVChatActivity> hostRoom = Robolectric.buildActivity(ConferenceAVChatActivity.class, room).setup();
        waitUntil("host in room", () -> NimStandIn.roomMembers("m2").contains("u3"));

        login("zhaoliu", "123456");
        NimStandIn.login("u4");
        // The guest's join path needs camera and microphone permission, so they are granted before
        // the detail screen is built.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HuiYiXqActivity guest = detail("m2");
        assertEquals("加入视频会议", text(guest, R.id.ISZJR));
        guest.findViewById(R.id.ISZJR).performClick();
        Intent guestRoom = room(guest);
        assertFalse(guestRoom.getBooleanExtra("isadmin", true));
        ActivityController<ConferenceAVChatActivity> guestIn = Robolectric.buildActivity(ConferenceAVChatActivity.class, guestRoom).setup();
        waitUntil("guest in room", () -> NimStandIn.roomMembers("m2").contains("u4"));
        // The guest leaves the room before the host hangs up, so only the host's room is still
        // open when it ends.
        guestIn.destroy();

        // The account is switched back to u3 so the hang-up is done as the host.
        NimStandIn.login("u3");
        hostRoom.get().findViewById(R.id.hangup).performClick();
        // hangup finishes the room with result code 1001. Passing that to the detail screen ends
        // the meeting, and the server's STATUS becomes 2.
        assertEquals(1001, shadowOf(hostRoom.get()).getResultCode());
        hostRoom.destroy();
        shadowOf(host).receiveResult(room, 1001, null);
        waitUntil("ended", () -> "已结束".equals(text(host, R.id.STATUS)));
        assertEquals(2, info(token, "m2").getIntValue("STATUS"));
    }

    @Test
    public void participantCannotJoinBeforeTheMeetingIsStarted() throws Exception {
        login("zhaoliu", "123456");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HuiYiXqActivity d = detail("m2");
        d.findViewById(R.id.ISZJR).performClick();
        waitUntil("refusal", () -> "视频会议暂未开启".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void anEndedMeetingKeepsMyChoice() throws Exception {
        login("zhangsan", "123456");
        HuiYiXqActivity d = detail("m3");
        assertEquals("已结束", text(d, R.id.STATUS));
        d.findViewById(R.id.MYCHOICE_R).performClick();
        // m3 has ended, so the choice control opens no menu. This works because no popup menu was
        // shown earlier in this test.
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
    }

    @Test
    public void myMeetingsListPageRefreshAndOpen() throws Exception {
        String token = login("zhangsan", "123456").getString("TOKEN");
        for (int i = 0; i < 10; i++) {
            publish(token, "我的会议" + i);
        }
        MyHuiYiActivity a = Robolectric.buildActivity(MyHuiYiActivity.class, new Intent().putExtra("token", token)).setup().get();
        waitUntil("page 0", () -> rows(a) == 10);
        pull((PullToRefreshListView) a.findViewById(R.id.listview), false);
        waitUntil("page 1", () -> rows(a) == 11);
        assertEquals("周例会", text(row(a, 10), R.id.huiyi_title));
        pull((PullToRefreshListView) a.findViewById(R.id.listview), true);
        waitUntil("page 0 again", () -> rows(a) == 10);
        list(a).performItemClick(null, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(HuiYiXqActivity.class.getName(), open.getComponent().getClassName());
        publish(token, "新会议");
        // Result code 1850 from the detail screen makes the list reload page 0, where the newly
        // published meeting is now first.
        shadowOf(a).receiveResult(open, 1850, null);
        waitUntil("reloaded", () -> "新会议".equals(text(row(a, 0), R.id.huiyi_title)));
    }

    @Test
    public void aFailedLoadOfMyMeetingsEndsTheSpinnerAndTheNextLoadTakesTheSamePage() throws Exception {
        String token = login("zhangsan", "123456").getString("TOKEN");
        for (int i = 0; i < 10; i++) {
            publish(token, "我的会议" + i);
        }
        MyHuiYiActivity a = Robolectric.buildActivity(MyHuiYiActivity.class).setup().get();
        waitUntil("page 0", () -> rows(a) == 10);
        loadMoreFailsThenAgain((PullToRefreshListView) a.findViewById(R.id.listview));
        waitUntil("page 1", () -> rows(a) == 11);
    }

    @Test
    public void countLabelsTappedBeforeTheMeetingArrivesShowNobody() throws Exception {
        login("zhangsan", "123456");
        System.setProperty(ServerSetting.PROPERTY, OFFLINE);
        HuiYiXqActivity d = Robolectric.buildActivity(HuiYiXqActivity.class, new Intent().putExtra("MEETINGID", "m1")).setup().get();
        waitUntil("the failure", () -> d.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
        for (int label : new int[]{R.id.PERSONSCOUNT, R.id.NOREADCOUNT, R.id.JOINCOUNT, R.id.NOJOINCOUNT}) {
            d.findViewById(label).performClick();
            assertEquals(0, persons(d).getAdapter().getCount());
        }
    }

    /**
     * Done once the people list has a row, which needs a meeting with at least one participant.
     * Not usable for loads meant to fail.
     */
    private HuiYiXqActivity detail(String meetingId) {
        HuiYiXqActivity d = Robolectric.buildActivity(HuiYiXqActivity.class, new Intent().putExtra("MEETINGID", meetingId)).setup().get();
        waitUntil("detail " + meetingId, () -> persons(d).getAdapter().getCount() > 0);
        return d;
    }

    private static Intent room(Activity from) {
        // Peeks so the intent is not consumed, then takes it and checks that it is the video room.
        waitUntil("the room", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent room = shadowOf(from).getNextStartedActivity();
        assertEquals(ConferenceAVChatActivity.class.getName(), room.getComponent().getClassName());
        return room;
    }

    private static void choose(HuiYiXqActivity d, int item) {
        // MYCHOICE_R opens the popup. The item is found by id and its listener is called directly
        // instead of touching the popup.
        d.findViewById(R.id.MYCHOICE_R).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** Hands the picker's answer (as JianBaoSelectActivity returns it) to the screen that opened it. */
    private static void pick(Activity a, String gridName, String... ids) {
        Intent data = new Intent().putExtra("ID", String.join(",", ids)).putExtra("GRIDNAME", gridName)
                .putExtra("JSON", new ArrayList<>(Arrays.asList(ids)));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 300, data);
    }

    private static ListView persons(HuiYiXqActivity d) {
        return (ListView) d.findViewById(R.id.joinPersonDetails);
    }

    /**
     * Builds each row with getView and no recycled view, so rows are read without any layout; each
     * row reads "name state".
     */
    private static List<String> people(HuiYiXqActivity d) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < persons(d).getAdapter().getCount(); i++) {
            View row = persons(d).getAdapter().getView(i, null, persons(d));
            out.add(text(row, R.id.USERNAME) + " " + text(row, R.id.state));
        }
        return out;
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
    }

    /**
     * Subtracts the footer views, so a load-more footer is not counted as a meeting.
     */
    private static int rows(Activity a) {
        return list(a).getAdapter().getCount() - list(a).getFooterViewsCount();
    }

    private static View row(Activity a, int i) {
        return list(a).getAdapter().getView(i, null, list(a));
    }


    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static List<String> texts(Activity a, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.add(text(a, id));
        }
        return out;
    }

    private String token(String name) throws Exception {
        return login(name, "123456").getString("TOKEN");
    }

    /**
     * Returns data.meetingInfo from the server's detail answer. The tests read its STATUS: 1 once
     * started and 2 once ended.
     */
    private JSONObject info(String token, String meetingId) throws Exception {
        return JSON.parseObject(post("/app/meet/getinfo.do", "meetingId=" + meetingId, token))
                .getJSONObject("data").getJSONObject("meetingInfo");
    }

    /** Publishes a normal meeting for u1 straight at the server, with AddHuiYiActivity's JSON body. */
    private void publish(String token, String title) throws Exception {
        String body = "{\"TITLE\":\"" + title + "\",\"SITE\":\"会议室\",\"ZCR\":\"u2\",\"HYRQ\":\"2019-06-01 09:00\","
                + "\"TYPE\":\"1\",\"smsNotify\":false,\"joinPersons\":[\"u1\"]}";
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/app/meet/save.do").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.setRequestProperty("x-access-token", token);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any answer other than 200 fails the test. The response stream is then closed to finish
        // the exchange.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
