/*
 * Exercises the work-report screens end to end under Robolectric: the list with paging and unread
 * markers, the detail with likes, comments and readers, publishing, review, return and
 * resubmission, and the author's own list. Each test logs one user into the app, builds activities
 * with open(), and checks server state through list() and stored(), often under a second user's
 * token from tokenOf(). Results between activities are passed by hand with receiveResult, and a
 * result code of 1750 marks a completed send or review.
 */
package com.lk.zh.main.langkunzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lk.zh.main.langkunzw.adapter.PhotoAdapter;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.jiaobao.FaBu_jb_XqActivity;
import com.lk.zh.main.langkunzw.jiaobao.ShenHe_jb_XqActivity;
import com.lk.zh.main.langkunzw.select_group.BigPictureActivity;
import com.lk.zh.main.langkunzw.select_group.JianBaoSelectActivity;
import com.lk.zh.main.langkunzw.select_group.ShenHeSelectActivity;
import com.lk.zh.main.langkunzw.utils.ServerSetting;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPickerActivity;

/** Jobs: work reports (工作汇报) — the list, a report, publishing, reviewing, resubmitting, my reports. */
public class ReportJobsTest extends JobTest {

    /**
     * Builds the activity with the given intent and carries it to the resumed, visible state.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent report(Class<?> cls, String id, String review) {
        // Detail intents carry the report id and its REVIEW state. The tests pass "2", "1", "0" or
        // null, and the detail screen shows the review or edit button according to it.
        return new Intent(app(), cls).putExtra("REPORTID", id).putExtra("REVIEW", review);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String tokenOf(String name) throws Exception {
        // Used to query the server as a second user, such as the reviewer or recipient, while the
        // screens stay open.
        return signIn(name, "123456").getString("TOKEN");
    }

    private JSONArray list(String token) throws Exception {
        // Always asks for the refreshed first page, pageNum=0, so has() only sees the rows on that
        // page.
        return JSONObject.parseObject(post("/app/report/list.do", "refresh=true&pageNum=0", token)).getJSONArray("listData");
    }

    private JSONObject stored(String id, String token) throws Exception {
        // Reads the report as edit.do returns it, under data.report, with its REVIEW, CONTENT,
        // FAILCONTENT, pictures and user lists.
        return JSONObject.parseObject(post("/app/report/edit.do", "reportId=" + id, token)).getJSONObject("data").getJSONObject("report");
    }

    private static boolean has(JSONArray rows, String key, String value) {
        // Calling equals on the expected value keeps rows that lack the key from failing the
        // match.
        return rows.stream().anyMatch(r -> value.equals(((JSONObject) r).getString(key)));
    }

    /** A finger tap (down, up) on a cell of a RecyclerView. */
    private static void tap(RecyclerView rv, int position) {
        // Waits for layout to place the cell, because findViewByPosition returns null until then.
        waitUntil("cell " + position, () -> rv.getLayoutManager().findViewByPosition(position) != null);
        View cell = rv.getLayoutManager().findViewByPosition(position);
        // Aims at the cell centre. For example, left 0 and width 120 give x = 60.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 20 ms after the down, well within a tap, so the touch is not treated
        // as a long press.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Clicks a view and returns the activity it started, checking its class. */
    private static Intent clickStarts(Activity a, int id, Class<?> started) {
        a.findViewById(id).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Compares class names, since the started intent names an explicit component.
        assertEquals(started.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Picks a photo in the photo picker the add cell opens (a real PNG under the cache dir). */
    private static void pickPhoto(Activity a) throws Exception {
        // Cell 0 of the photo grid is the cell that opens the photo picker.
        tap((RecyclerView) a.findViewById(R.id.recycler_view), 0);
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(app().getCacheDir(), "p1.png");
        try (InputStream in = ReportJobsTest.class.getResourceAsStream("/stubs/picture.png")) {
            // REPLACE_EXISTING lets pickPhoto run more than once in a test without failing on the
            // existing file.
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Arrays.asList(photo.getPath()))));
    }

    /** What a people picker hands back for one person. */
    private static Intent picked(String id, String name) {
        // GRIDNAME is a JSON array of [id, name] pairs, so picked("u4", "赵六") gives [["u4","赵六"]].
        // JSON is a list holding only the id.
        return new Intent().putExtra("ID", id).putExtra("JSON", new ArrayList<>(Arrays.asList(id)))
                .putExtra("GRIDNAME", "[[\"" + id + "\",\"" + name + "\"]]");
    }


    @Test
    public void listPagesRefreshesAndOpensAReport() throws Exception {
        String lisi = tokenOf("lisi");
        // Nine reports are posted by lisi. With the reports zhangsan already sees, this makes 13,
        // so page one holds 10 and page two the other 3.
        for (int i = 0; i < 9; i++) {
            post("/app/report/savePublish.do", "TITLE=" + enc("周报" + i) + "&CONTENT=x&DEPARTMENTID=o111&REPORTREADUSERIDS=u1", lisi);
        }
        login("zhangsan", "123456");
        // Sets the unread counter to 5, so that opening a report can be seen to lower it to 4.
        DataSharedPreferences.getInstance(app()).addJianBao(5);
        JiaoBaoAcitivity a = open(JiaoBaoAcitivity.class, new Intent());
        waitUntil("first page", () -> a.jianBaoAdapter.getCount() == 10);
        pull((PullToRefreshListView) a.findViewById(R.id.listview), false);
        waitUntil("second page", () -> a.jianBaoAdapter.getCount() == 13);
        // A report posted after paging must appear at the top once a refresh reloads page one, and
        // the count returns to 10.
        post("/app/report/savePublish.do", "TITLE=" + enc("最新周报") + "&CONTENT=x&DEPARTMENTID=o111&REPORTREADUSERIDS=u1", lisi);
        pull((PullToRefreshListView) a.findViewById(R.id.listview), true);
        waitUntil("refresh", () -> a.jianBaoAdapter.getCount() == 10);
        View row = a.jianBaoAdapter.getView(0, null, a.listview);
        assertEquals("最新周报", text(row, R.id.title));
        assertEquals("秘书科", text(row, R.id.message));
        // The unread marker shows on the new row. After the row is opened, the marker is gone and
        // the counter has dropped by one.
        assertEquals(View.VISIBLE, row.findViewById(R.id.check).getVisibility());

        a.listview.performItemClick(row, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(JianBaoXqActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("REVIEW"));
        assertEquals(4, DataSharedPreferences.getInstance(app()).getJianBao());
        assertEquals(View.GONE, a.jianBaoAdapter.getView(0, null, a.listview).findViewById(R.id.check).getVisibility());
    }

    @Test
    public void reportShowsItsContentAndTakesLikesCommentsAndReaders() throws Exception {
        login("zhangsan", "123456");
        JianBaoXqActivity a = open(JianBaoXqActivity.class, report(JianBaoXqActivity.class, "r3", "2"));
        waitUntil("detail", () -> "综合科五月上旬工作汇报".equals(text(a, R.id.jb_title)));
        assertEquals("综合科", text(a, R.id.jb_bumen));
        assertEquals("完成信息报送12篇，督办事项5项。", text(a, R.id.jb_content));

        // Cell 0 is the report's picture. Tapping it opens BigPictureActivity with the picture's
        // URL.
        tap((RecyclerView) a.findViewById(R.id.recycler_view), 0);
        Intent big = shadowOf(a).getNextStartedActivity();
        assertEquals(BigPictureActivity.class.getName(), big.getComponent().getClassName());
        assertTrue(big.getStringExtra("url").endsWith("/files/picture.png"));

        a.findViewById(R.id.dianzan).performClick();
        // The like count goes from 1 to 2, updating both the button and the section title.
        waitUntil("like", () -> "已赞 2".equals(text(a, R.id.dianzan)) && "点赞 (2)".equals(text(a, R.id.dianzan_title)));
        ((EditText) a.findViewById(R.id.reply_edit)).setText("已阅，很好");
        a.findViewById(R.id.reply_send).performClick();
        // Sending a comment raises the count to 2 and clears the input.
        waitUntil("comment", () -> "评论 (2)".equals(text(a, R.id.reply_title)));
        assertEquals("", text(a, R.id.reply_edit));

        YueDuActivity readers = open(YueDuActivity.class, clickStarts(a, R.id.yuedu, YueDuActivity.class));
        ListView rows = readers.findViewById(R.id.yuedu_listview);
        // The readers screen fills its adapter after loading, so the adapter may still be null
        // when the wait begins.
        waitUntil("readers", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        assertEquals("张三", text(rows.getAdapter().getView(1, null, rows), R.id.reply_name));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishedReportReachesTheAuthorAndTheReviewer() throws Exception {
        login("zhangsan", "123456");
        AddJianBaoActivity a = open(AddJianBaoActivity.class, new Intent());
        AdapterView<?> bumen = a.findViewById(R.id.bumen);
        // Departments load asynchronously, and two entries in the spinner mean the form is ready.
        waitUntil("departments", () -> bumen.getAdapter().getCount() == 2);
        ((EditText) a.findViewById(R.id.title)).setText("第二十周工作汇报");
        ((EditText) a.findViewById(R.id.context)).setText("完成文件收发50件。");
        pickPhoto(a);
        // Request codes 300 and 303 carry back the recipient u4 and the reviewer u3.
        shadowOf(a).receiveResult(clickStarts(a, R.id.save_list, JianBaoSelectActivity.class), 300, picked("u4", "赵六"));
        shadowOf(a).receiveResult(clickStarts(a, R.id.examine_list, ShenHeSelectActivity.class), 303, picked("u3", "王五"));
        a.findViewById(R.id.upload_jianbao).performClick();
        waitUntil("sent", a::isFinishing);
        // Result code 1750 tells the caller that the report was sent.
        assertEquals(1750, shadowOf(a).getResultCode());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // Both the author and the reviewer wangwu see the report on their first page. Its stored
        // form keeps the department, recipient u4 and one picture.
        String wangwu = tokenOf("wangwu");
        JSONArray reviewer = list(wangwu);
        assertTrue(has(list(tokenOf("zhangsan")), "TITLE", "第二十周工作汇报"));
        assertTrue(has(reviewer, "TITLE", "第二十周工作汇报"));
        JSONObject sent = stored(reviewer.getJSONObject(0).getString("REPORTID"), wangwu);
        assertEquals("秘书科", sent.getString("DEPARTMENTNAME"));
        assertEquals("u4", sent.getJSONArray("reportReadUsers").getJSONObject(0).getString("USERID"));
        assertEquals(1, sent.getJSONArray("reportPictures").size());
        String picture = sent.getJSONArray("reportPictures").getJSONObject(0).getString("PICTUREPATH");
        // The picked PNG is stored under a .jpg path, showing that the compressed copy was
        // uploaded instead of the original.
        assertTrue("the compressed copy is sent: " + picture, picture.endsWith(".jpg"));
    }

    @Test
    public void publishSaysWhichRequiredFieldIsMissing() throws Exception {
        login("zhangsan", "123456");
        AddJianBaoActivity a = open(AddJianBaoActivity.class, new Intent());
        waitUntil("departments", () -> ((AdapterView<?>) a.findViewById(R.id.bumen)).getAdapter().getCount() == 2);
        View send = a.findViewById(R.id.upload_jianbao);
        // Each missing field is reported in turn: title, content, picture, then recipient list.
        // The activity stays open, and nothing reaches the server.
        send.performClick();
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.title)).setText("周报");
        send.performClick();
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.context)).setText("内容");
        send.performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        pickPhoto(a);
        send.performClick();
        assertEquals("请选择呈送列表", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(has(list(tokenOf("zhangsan")), "TITLE", "周报"));
    }

    @Test
    public void reviewerApprovesAndTheRecipientsGetIt() throws Exception {
        login("zhangsan", "123456");
        // Before the review, r1 is not on wangwu's list.
        assertFalse(has(list(tokenOf("wangwu")), "REPORTID", "r1"));
        JianBaoXqActivity d = open(JianBaoXqActivity.class, report(JianBaoXqActivity.class, "r1", "1"));
        // REVIEW "1" shows the review button, hides the edit button and displays the state 待审核.
        waitUntil("detail", () -> d.findViewById(R.id.shenhe).getVisibility() == View.VISIBLE);
        assertEquals("待审核", text(d, R.id.jb_state));
        assertEquals(View.GONE, d.findViewById(R.id.xiugai).getVisibility());

        ShenHe_jb_XqActivity s = open(ShenHe_jb_XqActivity.class, clickStarts(d, R.id.shenhe, ShenHe_jb_XqActivity.class));
        waitUntil("report", () -> "秘书科第十九周工作汇报".equals(text(s, R.id.title)));
        assertEquals("秘书科", text(s, R.id.bumen));
        // The review screen lists two recipients for r1.
        assertEquals(2, ((AdapterView<?>) s.findViewById(R.id.chengsong)).getAdapter().getCount());
        s.findViewById(R.id.tongyi).performClick();
        waitUntil("approved", s::isFinishing);
        assertEquals(1750, shadowOf(s).getResultCode());
        assertEquals("审核通过", ShadowToast.getTextOfLatestToast());
        // Approval finishes with 1750 and puts r1 on the lists of both recipients.
        assertTrue(has(list(tokenOf("wangwu")), "REPORTID", "r1"));
        assertTrue(has(list(tokenOf("qianqi")), "REPORTID", "r1"));
    }

    @Test
    public void returningNeedsAnOpinion() throws Exception {
        login("zhangsan", "123456");
        ShenHe_jb_XqActivity s = open(ShenHe_jb_XqActivity.class, report(ShenHe_jb_XqActivity.class, "r1", null));
        waitUntil("report", () -> "秘书科第十九周工作汇报".equals(text(s, R.id.title)));
        s.findViewById(R.id.tuihui).performClick();
        // An empty opinion is refused with a toast, and the stored REVIEW stays "1".
        assertEquals("审核意见不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        assertEquals("1", stored("r1", tokenOf("lisi")).getString("REVIEW"));

        ((EditText) s.findViewById(R.id.sh_edit)).setText("请补充数据");
        // Runs pending main-thread work after the text change, before the button is pressed.
        ShadowLooper.idleMainLooper();
        s.findViewById(R.id.tuihui).performClick();
        waitUntil("returned", s::isFinishing);
        assertEquals("已退回", ShadowToast.getTextOfLatestToast());
        JSONObject r1 = stored("r1", tokenOf("lisi"));
        // Returning sets REVIEW to "0" and stores the opinion as FAILCONTENT.
        assertEquals("0", r1.getString("REVIEW"));
        assertEquals("请补充数据", r1.getString("FAILCONTENT"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void authorEditsAndResubmitsAReturnedReport() throws Exception {
        // r1 is first returned through the server as zhangsan, so that lisi opens it in state "0"
        // with the edit button shown.
        post("/app/report/reviewSave.do", "reportId=r1&review=0&failContent=" + enc("请补充数据") + "&reportReadUserIds=", tokenOf("zhangsan"));
        login("lisi", "123456");
        JianBaoXqActivity d = open(JianBaoXqActivity.class, report(JianBaoXqActivity.class, "r1", "0"));
        waitUntil("detail", () -> d.findViewById(R.id.xiugai).getVisibility() == View.VISIBLE);
        assertEquals("已退回", text(d, R.id.jb_state));
        assertEquals("退回意见：请补充数据", text(d, R.id.jb_fail));

        FaBu_jb_XqActivity f = open(FaBu_jb_XqActivity.class, clickStarts(d, R.id.xiugai, FaBu_jb_XqActivity.class));
        waitUntil("report", () -> "秘书科第十九周工作汇报".equals(text(f, R.id.title)));
        assertEquals("请补充数据", text(f, R.id.sh_Opinion));
        PhotoAdapter photos = (PhotoAdapter) ((RecyclerView) f.findViewById(R.id.recycler_view)).getAdapter();
        // The existing picture is downloaded to a local file before resubmission. The test waits
        // for exactly one non-empty path.
        waitUntil("picture downloaded", () -> photos.getPhotoPaths().size() == 1 && new File(photos.getPhotoPaths().get(0)).length() > 0);
        ((EditText) f.findViewById(R.id.context)).setText("本周完成文件收发50件，资金使用已补充。");
        f.findViewById(R.id.upload_jianbao).performClick();
        waitUntil("resubmitted", f::isFinishing);
        assertEquals(1750, shadowOf(f).getResultCode());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        JSONObject r1 = stored("r1", tokenOf("lisi"));
        // Resubmitting puts REVIEW back to "1" and saves the new content. The one picture is kept,
        // again as .jpg, and u1 stays the reviewer.
        assertEquals("1", r1.getString("REVIEW"));
        assertEquals("本周完成文件收发50件，资金使用已补充。", r1.getString("CONTENT"));
        assertEquals(1, r1.getJSONArray("reportPictures").size());
        assertTrue(r1.getJSONArray("reportPictures").getJSONObject(0).getString("PICTUREPATH").endsWith(".jpg"));
        assertEquals("u1", r1.getJSONArray("reportReviewUsers").getJSONObject(0).getString("USERID"));
    }

    @Test
    public void likeTogglesAndAnEmptyCommentIsRefused() throws Exception {
        login("zhangsan", "123456");
        JianBaoXqActivity a = open(JianBaoXqActivity.class, report(JianBaoXqActivity.class, "r3", "2"));
        waitUntil("detail", () -> "点赞 1".equals(text(a, R.id.dianzan)));
        a.findViewById(R.id.dianzan).performClick();
        waitUntil("like", () -> "已赞 2".equals(text(a, R.id.dianzan)));
        a.findViewById(R.id.dianzan).performClick();
        // A second click takes the like back, returning both labels to 1.
        waitUntil("unlike", () -> "点赞 1".equals(text(a, R.id.dianzan)) && "点赞 (1)".equals(text(a, R.id.dianzan_title)));
        ((EditText) a.findViewById(R.id.reply_edit)).setText("  ");
        a.findViewById(R.id.reply_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // A comment of two spaces is refused, and the server still holds one comment.
        assertEquals(1, JSONObject.parseObject(post("/app/report/info.do", "reportId=r3", tokenOf("lisi")))
                .getJSONObject("data").getJSONArray("commentList").size());
    }

    @Test
    public void reviewerPickerOfAReturnedReportWorksInAFreshStart() throws Exception {
        String token = login("zhangsan", "123456").getString("TOKEN");
        // Puts the contact list into preferences before opening; the reviewer picker then shows
        // r2's single reviewer.
        DataSharedPreferences.getInstance(app()).addData3(post("/app/appcontacts/getAllContacts.do?orgTyped=true", "", token));
        FaBu_jb_XqActivity f = open(FaBu_jb_XqActivity.class, report(FaBu_jb_XqActivity.class, "r2", null));
        waitUntil("report", () -> "重点项目进展情况汇报".equals(text(f, R.id.title)));
        ShenHeSelectActivity p = open(ShenHeSelectActivity.class, clickStarts(f, R.id.examine_list, ShenHeSelectActivity.class));
        AdapterView<?> chosen = p.findViewById(R.id.gridview);
        waitUntil("reviewer shown", () -> chosen.getAdapter().getCount() == 1);
    }

    @Test
    public void expiredLoginOnTheListAsksToLogInAgain() throws Exception {
        // Stores a user whose token the server rejects. The list must then show the re-login
        // dialog and no rows.
        DataSharedPreferences.getInstance(app()).addUser("{\"TOKEN\":\"expired\",\"CONTACTS_ID\":\"u1\"}");
        JiaoBaoAcitivity a = open(JiaoBaoAcitivity.class, new Intent());
        waitUntil("re-login dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("账号在其他设备登录！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_message));
        assertEquals(0, a.jianBaoAdapter.getCount());
    }

    @Test
    public void myReportsOpenAndDeleteOnlyWhileUnderReview() throws Exception {
        String token = login("zhangsan", "123456").getString("TOKEN");
        // zhangsan's own reports are r2, returned, in row 0 and r4, under review, in row 1.
        MyJianBaoActivity m = open(MyJianBaoActivity.class, new Intent().putExtra("token", token));
        waitUntil("my reports", () -> m.jianBaoAdapter.getCount() == 2);
        View returned = m.jianBaoAdapter.getView(0, null, m.listview);
        View pending = m.jianBaoAdapter.getView(1, null, m.listview);
        assertEquals("已退回", text(returned, R.id.state));
        assertEquals("审核中", text(pending, R.id.state));

        returned.findViewById(R.id.item_jb).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(m).getNextStartedActivityForResult();
        assertEquals("r2", detail.intent.getStringExtra("REPORTID"));
        // Deleting a returned report is refused with a toast, and the list keeps both rows.
        returned.findViewById(R.id.btnDelete).performClick();
        assertEquals("仅可删除审核中状态汇报", ShadowToast.getTextOfLatestToast());
        assertEquals(2, m.jianBaoAdapter.getCount());

        pending.findViewById(R.id.btnDelete).performClick();
        // The pending row leaves the adapter at once, before the server's success toast.
        // Afterwards neither the author nor the reviewer lists r4.
        assertEquals(1, m.jianBaoAdapter.getCount());
        waitUntil("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(has(list(token), "REPORTID", "r4"));
        assertFalse(has(list(tokenOf("wangwu")), "REPORTID", "r4"));

        // Resubmits r2 through the server, then hands the detail's 1750 result back. The list
        // reloads with r2 under review in the first row.
        post("/app/report/savePublish.do", "REPORTID=r2&TITLE=" + enc("第十八周工作汇报") + "&CONTENT=x&DEPARTMENTID=o111&REPORTREVIEWUSERIDS=u3", token);
        shadowOf(m).receiveResult(detail.intent, 1750, null);
        waitUntil("my reports reloaded", () -> "审核中".equals(text(m.jianBaoAdapter.getView(0, null, m.listview), R.id.state)));
    }

    @Test
    public void aFailedLoadOfMyReportsEndsTheSpinnerAndTheNextLoadTakesTheSamePage() throws Exception {
        String token = login("zhangsan", "123456").getString("TOKEN");
        // Nine more reports make 11 in all, so page 0 shows 10 and page 1 holds one.
        for (int i = 0; i < 9; i++) {
            post("/app/report/savePublish.do", "TITLE=" + enc("周报" + i) + "&CONTENT=x&DEPARTMENTID=o111&REPORTREVIEWUSERIDS=u3", token);
        }
        MyJianBaoActivity m = open(MyJianBaoActivity.class, new Intent().putExtra("token", token));
        waitUntil("page 0", () -> m.jianBaoAdapter.getCount() == 10);
        // loadMoreFailsThenAgain fails one load, then loads again. Reaching 11 shows that the
        // retry asked for page 1 again rather than skipping past it.
        loadMoreFailsThenAgain((PullToRefreshListView) m.findViewById(R.id.listview));
        waitUntil("page 1", () -> m.jianBaoAdapter.getCount() == 11);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aReportThatFailsToSendStaysToBeSentAgain() throws Exception {
        login("zhangsan", "123456");
        AddJianBaoActivity a = open(AddJianBaoActivity.class, new Intent());
        waitUntil("departments", () -> ((AdapterView<?>) a.findViewById(R.id.bumen)).getAdapter().getCount() == 2);
        ((EditText) a.findViewById(R.id.title)).setText("第二十周工作汇报");
        ((EditText) a.findViewById(R.id.context)).setText("完成文件收发50件。");
        pickPhoto(a);
        shadowOf(a).receiveResult(clickStarts(a, R.id.save_list, JianBaoSelectActivity.class), 300, picked("u4", "赵六"));
        // Sending while offline shows the network error and keeps the form open. Once the server
        // is restored, the same form sends.
        System.setProperty(ServerSetting.PROPERTY, OFFLINE);
        a.findViewById(R.id.upload_jianbao).performClick();
        waitUntil("the failure", () -> a.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        System.setProperty(ServerSetting.PROPERTY, server.url());
        a.findViewById(R.id.upload_jianbao).performClick();
        waitUntil("sent", a::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(has(list(tokenOf("zhangsan")), "TITLE", "第二十周工作汇报"));
    }

    @Test
    public void aPictureThatFailsToDownloadIsNotListed() throws Exception {
        // Rewrites r1's stored pictures to point at a file the server lacks.
        for (Object r : held("reports")) {
            if ("r1".equals(((JSONObject) r).getString("REPORTID"))) {
                ((JSONObject) r).put("pictures", new JSONArray(Arrays.asList("files/gone.png")));
            }
        }
        login("lisi", "123456");
        FaBu_jb_XqActivity f = open(FaBu_jb_XqActivity.class, report(FaBu_jb_XqActivity.class, "r1", null));
        waitUntil("report", () -> "秘书科第十九周工作汇报".equals(text(f, R.id.title)));
        settle();
        // After the failed download, the photo adapter holds no paths.
        assertTrue(((PhotoAdapter) ((RecyclerView) f.findViewById(R.id.recycler_view)).getAdapter()).getPhotoPaths().isEmpty());
    }
}
