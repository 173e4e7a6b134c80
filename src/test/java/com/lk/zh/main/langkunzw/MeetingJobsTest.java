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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lk.zh.main.langkunzw.chatroom.activity.ConferenceAVChatActivity;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.data.WheelView;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshBase;
import com.lk.zh.main.langkunzw.work.AddHuiYiActivity;
import com.lk.zh.main.langkunzw.work.HuiYiTongZhiActivity;
import com.lk.zh.main.langkunzw.work.HuiYiXqActivity;
import com.netease.nimlib.sdk.NimStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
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
            publish(lisi, "会议" + i, "u1");
        }
        login("zhangsan", "123456");
        HuiYiTongZhiActivity a = Robolectric.buildActivity(HuiYiTongZhiActivity.class).setup().get();
        ListView list = list(a);
        waitUntil("page 0", () -> rows(list) == 10);
        assertEquals(11, DataSharedPreferences.getInstance(a).getHuiYi());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("会议9", text(row, R.id.huiyi_title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.check).getVisibility());
        refresher(a).onPullUpToRefresh(null);
        waitUntil("page 1", () -> rows(list) == 13);
        refresher(a).onPullDownToRefresh(null);
        waitUntil("page 0 again", () -> rows(list) == 10);
    }

    @Test
    public void openingAnUnreadNoticeMarksItReadAndLowersTheBadge() throws Exception {
        login("zhangsan", "123456");
        HuiYiTongZhiActivity a = Robolectric.buildActivity(HuiYiTongZhiActivity.class).setup().get();
        ListView list = list(a);
        waitUntil("notices", () -> rows(list) == 3);
        assertEquals(1, DataSharedPreferences.getInstance(a).getHuiYi());
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(HuiYiXqActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("m2", open.getStringExtra("MEETINGID"));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.check).getVisibility());
        assertEquals(0, DataSharedPreferences.getInstance(a).getHuiYi());
    }

    @Test
    public void publishedMeetingReachesTheParticipantsAndThePublisher() throws Exception {
        login("zhangsan", "123456");
        HuiYiTongZhiActivity notices = Robolectric.buildActivity(HuiYiTongZhiActivity.class).setup().get();
        waitUntil("notices", () -> rows(list(notices)) == 3);
        notices.findViewById(R.id.create_huiyi).performClick();
        Intent add = shadowOf(notices).getNextStartedActivity();
        AddHuiYiActivity p = Robolectric.buildActivity(AddHuiYiActivity.class, add).setup().get();
        ((EditText) p.findViewById(R.id.title)).setText("汛期值班部署会");
        ((EditText) p.findViewById(R.id.address)).setText("五楼会议室");
        p.findViewById(R.id.huiyiriqi).performClick();
        View wheels = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((WheelView) wheels.findViewById(R.id.wv_year)).setCurrentItem(2030 - 1990);
        ((WheelView) wheels.findViewById(R.id.wv_month)).setCurrentItem(0);
        ((WheelView) wheels.findViewById(R.id.wv_day)).setCurrentItem(30);
        ((WheelView) wheels.findViewById(R.id.wv_month)).setCurrentItem(1);
        ((WheelView) wheels.findViewById(R.id.wv_hour)).setCurrentItem(9);
        ((WheelView) wheels.findViewById(R.id.wv_minute)).setCurrentItem(30);
        wheels.findViewById(R.id.tv_ensure).performClick();
        assertEquals("2030-02-28 09:30", text(p.findViewById(R.id.HYRQ)));
        p.findViewById(R.id.zhaojiren).performClick();
        pick(p, "[[\"u2\",\"李四\"]]", "u2");
        assertEquals("李四", text(p.findViewById(R.id.FBRNAME)));
        p.findViewById(R.id.save_list).performClick();
        pick(p, "[[\"u1\",\"张三\"],[\"u4\",\"赵六\"]]", "u1", "u4");
        p.findViewById(R.id.group_shipin).performClick();
        p.findViewById(R.id.group_shi).performClick();
        p.findViewById(R.id.upload).performClick();
        waitUntil("published", p::isFinishing);
        assertEquals(1850, shadowOf(p).getResultCode());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        shadowOf(notices).receiveResult(add, 1850, null);
        waitUntil("reloaded", () -> rows(list(notices)) == 4);
        View row = list(notices).getAdapter().getView(0, null, list(notices));
        assertEquals("汛期值班部署会", text(row, R.id.huiyi_title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.huiyi_state).getVisibility());
        String zhaoliu = login("zhaoliu", "123456").getString("TOKEN");
        JSONObject notice = JSON.parseObject(post("/app/meet/list.do", "pageNum=0", zhaoliu)).getJSONArray("listData").getJSONObject(0);
        assertEquals("汛期值班部署会 2030-02-28 09:30 李四 2", notice.getString("TITLE") + " " + notice.getString("HYRQ")
                + " " + notice.getString("ZCRNAME") + " " + notice.getString("TYPE"));
        String mine = post("/app/meet/mymeetings.do", "pageNum=0", login("zhangsan", "123456").getString("TOKEN"));
        assertTrue(mine.contains("汛期值班部署会"));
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
        upload.performClick();
        assertEquals("请选择会议时间", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.huiyiriqi).performClick();
        PopupWindow wheels = shadowOf(app()).getLatestPopupWindow();
        wheels.getContentView().findViewById(R.id.tv_cancle).performClick();
        assertFalse(wheels.isShowing());
        upload.performClick();
        assertEquals("请选择会议时间", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.huiyiriqi).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ensure).performClick();
        upload.performClick();
        assertEquals("请选择参会人员", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        assertEquals(1, JSON.parseObject(post("/app/meet/mymeetings.do", "pageNum=0", login("zhangsan", "123456").getString("TOKEN")))
                .getJSONArray("listData").size());
    }

    @Test
    public void detailShowsTheMeetingTheCountsAndFiltersThePeople() throws Exception {
        login("zhangsan", "123456");
        HuiYiXqActivity d = detail("m1");
        assertEquals(Arrays.asList("张三", "李四", "2019-05-13 09:00", "三楼会议室", "普通", "参加"),
                texts(d, R.id.FBRNAME, R.id.ZCRNAME, R.id.HYRQ, R.id.SITE, R.id.TYPE, R.id.MYCHOICE));
        assertEquals(Arrays.asList("全员 3人", "未读 1人", "参加 1人", "不参加 1人"),
                texts(d, R.id.PERSONSCOUNT, R.id.NOREADCOUNT, R.id.JOINCOUNT, R.id.NOJOINCOUNT));
        assertEquals(View.GONE, d.findViewById(R.id.ISZJR).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.STATUSRELA).getVisibility());
        assertEquals(Arrays.asList("张三 参加", "李四 未读", "王五 不参加"), people(d));
        d.findViewById(R.id.NOREADCOUNT).performClick();
        assertEquals(Arrays.asList("李四 未读"), people(d));
        d.findViewById(R.id.JOINCOUNT).performClick();
        assertEquals(Arrays.asList("张三 参加"), people(d));
        d.findViewById(R.id.NOJOINCOUNT).performClick();
        assertEquals(Arrays.asList("王五 不参加"), people(d));
        personList(d).performItemClick(null, 0, 0);
        assertEquals("下乡调研", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)));
        d.findViewById(R.id.PERSONSCOUNT).performClick();
        assertEquals(3, people(d).size());
    }

    @Test
    public void acceptingCountsMeIn() throws Exception {
        login("lisi", "123456");
        HuiYiXqActivity d = detail("m1");
        assertEquals("未选择", text(d.findViewById(R.id.MYCHOICE)));
        choose(d, R.id.selectes);
        waitUntil("accepted", () -> "参加".equals(text(d.findViewById(R.id.MYCHOICE))));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("未读 0人", "参加 2人"), texts(d, R.id.NOREADCOUNT, R.id.JOINCOUNT));
    }

    @Test
    public void decliningAsksForAReasonThatShowsOnThePerson() throws Exception {
        login("lisi", "123456");
        HuiYiXqActivity d = detail("m2");
        choose(d, R.id.publics);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.qurtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.reply_sub).performClick();
        assertEquals("请填写原因！", ShadowToast.getTextOfLatestToast());
        choose(d, R.id.publics);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.qurtn).performClick();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reason.findViewById(R.id.reply_text)).setText("外出开会");
        reason.findViewById(R.id.reply_sub).performClick();
        waitUntil("declined", () -> "不参加".equals(text(d.findViewById(R.id.MYCHOICE))));
        assertEquals("不参加 1人", text(d.findViewById(R.id.NOJOINCOUNT)));
        d.findViewById(R.id.NOJOINCOUNT).performClick();
        assertEquals(Arrays.asList("李四 不参加"), people(d));
        personList(d).performItemClick(null, 0, 0);
        assertEquals("外出开会", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)));
        d.findViewById(R.id.ISZJR).performClick();
        waitUntil("idle", () -> true);
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void callOrTextAParticipant() throws Exception {
        login("zhangsan", "123456");
        HuiYiXqActivity d = detail("m1");
        View lisi = personList(d).getAdapter().getView(1, null, personList(d));
        lisi.findViewById(R.id.duanxin).performClick();
        Intent sms = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " smsto:13800000002", sms.getAction() + " " + sms.getData());
        lisi.findViewById(R.id.phone).performClick();
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13800000002", dial.getAction() + " " + dial.getData());
    }

    @Test
    public void publisherStartsTheVideoMeetingOnceAParticipantJoinsAndEndingClosesIt() throws Exception {
        String token = login("wangwu", "123456").getString("TOKEN");
        NimStandIn.login("u3");
        HuiYiXqActivity host = detail("m2");
        assertEquals("开启视频会议", text(host.findViewById(R.id.ISZJR)));
        host.findViewById(R.id.ISZJR).performClick();
        waitUntil("room", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent room = shadowOf(host).getNextStartedActivity();
        assertEquals(ConferenceAVChatActivity.class.getName(), room.getComponent().getClassName());
        assertTrue(room.getBooleanExtra("isadmin", false));
        waitUntil("started", () -> "已开始".equals(text(host.findViewById(R.id.STATUS))));
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(1, info(token, "m2").getIntValue("STATUS"));
        ConferenceAVChatActivity hostRoom = Robolectric.buildActivity(ConferenceAVChatActivity.class, room).setup().get();
        waitUntil("host in room", () -> NimStandIn.roomMembers("m2").contains("u3"));

        login("zhaoliu", "123456");
        NimStandIn.login("u4");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HuiYiXqActivity guest = detail("m2");
        assertEquals("加入视频会议", text(guest.findViewById(R.id.ISZJR)));
        guest.findViewById(R.id.ISZJR).performClick();
        waitUntil("guest room", () -> shadowOf(guest).peekNextStartedActivity() != null);
        Intent guestRoom = shadowOf(guest).getNextStartedActivity();
        assertEquals(ConferenceAVChatActivity.class.getName(), guestRoom.getComponent().getClassName());
        assertFalse(guestRoom.getBooleanExtra("isadmin", true));
        Robolectric.buildActivity(ConferenceAVChatActivity.class, guestRoom).setup();
        waitUntil("guest in room", () -> NimStandIn.roomMembers("m2").contains("u4"));

        NimStandIn.login("u3");
        hostRoom.findViewById(R.id.hangup).performClick();
        assertEquals(1001, shadowOf(hostRoom).getResultCode());
        shadowOf(host).receiveResult(room, 1001, null);
        waitUntil("ended", () -> "已结束".equals(text(host.findViewById(R.id.STATUS))));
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
    public void myMeetingsListPageRefreshAndOpen() throws Exception {
        String token = login("zhangsan", "123456").getString("TOKEN");
        for (int i = 0; i < 10; i++) {
            publish(token, "我的会议" + i, "u2");
        }
        MyHuiYiActivity a = Robolectric.buildActivity(MyHuiYiActivity.class, new Intent().putExtra("token", token)).setup().get();
        ListView list = list(a);
        waitUntil("page 0", () -> rows(list) == 10);
        refresher(a).onPullUpToRefresh(null);
        waitUntil("page 1", () -> rows(list) == 11);
        assertEquals("周例会", text(list.getAdapter().getView(10, null, list), R.id.huiyi_title));
        refresher(a).onPullDownToRefresh(null);
        waitUntil("page 0 again", () -> rows(list) == 10);
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(HuiYiXqActivity.class.getName(), open.getComponent().getClassName());
        publish(token, "新会议", "u2");
        shadowOf(a).receiveResult(open, 1850, null);
        waitUntil("reloaded", () -> "新会议".equals(text(list.getAdapter().getView(0, null, list), R.id.huiyi_title)));
    }

    // ---------------- helpers ----------------

    private HuiYiXqActivity detail(String meetingId) {
        HuiYiXqActivity d = Robolectric.buildActivity(HuiYiXqActivity.class, new Intent().putExtra("MEETINGID", meetingId)).setup().get();
        waitUntil("detail " + meetingId, () -> personList(d).getAdapter().getCount() > 0);
        return d;
    }

    private static void choose(HuiYiXqActivity d, int item) {
        d.findViewById(R.id.MYCHOICE_R).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** Hands the picker's answer (as JianBaoSelectActivity returns it) to the screen that opened it. */
    private static void pick(Activity a, String gridName, String... ids) {
        Intent picker = shadowOf(a).getNextStartedActivity();
        Intent data = new Intent().putExtra("ID", String.join(",", ids)).putExtra("GRIDNAME", gridName)
                .putExtra("JSON", new ArrayList<>(Arrays.asList(ids)));
        shadowOf(a).receiveResult(picker, 300, data);
    }

    private static ListView personList(HuiYiXqActivity d) {
        return (ListView) d.findViewById(R.id.joinPersonDetails);
    }

    private static List<String> people(HuiYiXqActivity d) {
        ListView list = personList(d);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.USERNAME) + " " + text(row, R.id.state));
        }
        return out;
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshBase<ListView>) a.findViewById(R.id.listview)).getRefreshableView();
    }

    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getCount() - list.getFooterViewsCount();
    }

    @SuppressWarnings("unchecked")
    private static PullToRefreshBase.OnRefreshListener<ListView> refresher(Activity a) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mRefreshListener");
        f.setAccessible(true);
        return (PullToRefreshBase.OnRefreshListener<ListView>) f.get(a.findViewById(R.id.listview));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static List<String> texts(Activity a, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.add(text(a.findViewById(id)));
        }
        return out;
    }

    private JSONObject info(String token, String meetingId) throws Exception {
        return JSON.parseObject(post("/app/meet/getinfo.do", "meetingId=" + meetingId, token))
                .getJSONObject("data").getJSONObject("meetingInfo");
    }

    /** Publishes a normal meeting straight at the server, as AddHuiYiActivity's JSON body does. */
    private void publish(String token, String title, String... ids) throws Exception {
        JSONObject body = new JSONObject();
        body.put("TITLE", title);
        body.put("SITE", "会议室");
        body.put("ZCR", "u2");
        body.put("HYRQ", "2019-06-01 09:00");
        body.put("TYPE", "1");
        body.put("smsNotify", false);
        body.put("joinPersons", ids);
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/app/meet/save.do").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.setRequestProperty("x-access-token", token);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
