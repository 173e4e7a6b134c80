/*
 * Drives the supervision screens end to end under Robolectric against the server JobTest provides:
 * the category grid, the task and file lists, the notice list with its unread count, the detail
 * web pages and the file viewer. Each test logs in through login and builds an activity from the
 * extras the previous screen would send. It passes asynchronous conditions to waitUntil, then
 * checks the next started intent, the list rows or the stored preferences. Taps are sent as raw
 * touch events on the RecyclerView, and list sizes leave out footer views. Several tests point
 * ServerSetting.PROPERTY at OFFLINE to reach failure paths.
 */
package com.lk.zh.main.langkunzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.holder.SupervisionAssessmentHolder;
import com.lk.zh.main.langkunzw.utils.ServerSetting;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshListView;
import com.lk.zh.main.langkunzw.work.DuBanActivity;
import com.lk.zh.main.langkunzw.work.DuBanXqActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/** Jobs: 督查考核 (SupervisionAssessmentActivity, SupervisionListActivity, PublicWebActivity) and 督查通报 (DuBanActivity). */
public class SupervisionJobsTest extends JobTest {
    private static final String ZXDB = "7085dbccfa82433b955c4df6b76e5900";

    /**
     * Set by assessment() or by a test's own login; later compared with the token extra and the
     * x-access-token header that the screens pass on.
     */
    private String token;

    /**
     * Logs in, keeps the reply's TOKEN field in token, and returns the category screen fully set
     * up with that token as its only extra.
     */
    private SupervisionAssessmentActivity assessment() throws Exception {
        token = login("zhangsan", "123456").getString("TOKEN");
        return Robolectric.buildActivity(SupervisionAssessmentActivity.class,
                new Intent().putExtra("token", token)).setup().get();
    }

    /**
     * Idles the looper first so the layout manager has placed the row, then sends DOWN and UP at
     * the row's centre with one timestamp; a row 360 wide at left 0 is hit at x 180.
     * findViewByPosition gives null for a row that is not laid out, which makes this throw.
     */
    static void tap(RecyclerView rv, int position) {
        ShadowLooper.idleMainLooper();
        View child = rv.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }


    /**
     * The adapter count includes footer views added to the ListView; with 2 items and 1 footer the
     * adapter reports 3 and this returns 2.
     */
    static int count(ListView lv) {
        return lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    /** The first cell as drawn after the next frame. */
    private static TextView badge(RecyclerView rv) {
        // Advances the main looper by 20 ms so a pending frame can bind position 0; the holder
        // stays null until the RecyclerView has laid that position out.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        SupervisionAssessmentHolder h = (SupervisionAssessmentHolder) rv.findViewHolderForAdapterPosition(0);
        return h == null ? null : h.ducha_check;
    }

    /**
     * Asks the adapter for a fresh row with no recycled view, so the row reflects the adapter's
     * data at call time even if the ListView has not laid out yet.
     */
    private static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * Relies on the WebView being the first child of the given container.
     */
    private static WebView webView(ViewGroup group) {
        return (WebView) group.getChildAt(0);
    }

    /**
     * Reads the whole response body as UTF-8 straight from the server, bypassing the app, so a
     * test can inspect the same page a WebView was pointed at.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void categoriesOpenWithTheOrgCodesAndTheirIds() throws Exception {
        SupervisionAssessmentActivity a = assessment();
        RecyclerView rv = a.findViewById(R.id.rv_list);
        // The condition taps position 1 on every check, and each check takes the next started
        // intent off the queue. It keeps trying until an intent carries the server's org codes.
        waitUntil("org codes", () -> {
            tap(rv, 1);
            Intent i = shadowOf(a).getNextStartedActivity();
            return i != null && "001,002".equals(i.getStringExtra("INSPECTION_ORG_CODES"));
        });
        // A fresh tap is needed because the intent that satisfied the wait has already been
        // removed from the started-activity queue.
        tap(rv, 1);
        Intent task = shadowOf(a).getNextStartedActivity();
        assertEquals(SupervisionListActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("2", task.getStringExtra("mark"));
        assertEquals(ZXDB, task.getStringExtra("dictionaries_ID"));
        assertEquals("专项督办", task.getStringExtra("title"));
        assertEquals(token, task.getStringExtra("token"));
        // Positions 1 and 6 differ in the dictionaries_ID they pass; position 7 sends mark 1 with
        // the org codes, as the file list expects.
        tap(rv, 6);
        assertEquals("d149cbae83e64d5a8a6e6911647cbd6a", shadowOf(a).getNextStartedActivity().getStringExtra("dictionaries_ID"));
        tap(rv, 7);
        Intent files = shadowOf(a).getNextStartedActivity();
        assertEquals("1", files.getStringExtra("mark"));
        assertEquals("001,002", files.getStringExtra("INSPECTION_ORG_CODES"));
        // Position 0 starts DuBanActivity for a result rather than plainly, with request code
        // 1950.
        tap(rv, 0);
        ShadowActivity.IntentForResult duban = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DuBanActivity.class.getName(), duban.intent.getComponent().getClassName());
        assertEquals(1950, duban.requestCode);
    }

    @Test
    public void badgeFollowsTheUnreadCountOnPushAndOnReturn() throws Exception {
        SupervisionAssessmentActivity a = assessment();
        RecyclerView rv = a.findViewById(R.id.rv_list);
        // After this broadcast, the first cell's badge is expected to become visible and read 1.
        app().sendBroadcast(new Intent(MainActivity.BROADCAST_ACTION));
        waitUntil("badge 1", () -> badge(rv) != null && badge(rv).getVisibility() == View.VISIBLE
                && "1".equals(badge(rv).getText().toString()));
        // Fetches notice i1 with the token before the screen gets its result. After that, the
        // stored unread count must reach 0 and the badge must be GONE.
        post("/app/inspect/getInfoById", "inspectId=i1", token);
        tap(rv, 0);
        // Delivers a result with no data for request code 1950, as if the notice screen had
        // closed.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 1950, null);
        waitUntil("badge gone", () -> DataSharedPreferences.getInstance(a).getDuBan() == 0
                && badge(rv) != null && badge(rv).getVisibility() == View.GONE);
    }

    @Test
    public void taskListShowsMarksPagesAndOpensTheDetailAndItsFile() throws Exception {
        token = login("zhangsan", "123456").getString("TOKEN");
        // The extras mirror the intent that position 1 of the category screen sends in the first
        // test.
        SupervisionListActivity a = Robolectric.buildActivity(SupervisionListActivity.class, new Intent()
                .putExtra("INSPECTION_ORG_CODES", "001,002").putExtra("token", token).putExtra("mark", "2")
                .putExtra("dictionaries_ID", ZXDB).putExtra("title", "专项督办")).setup().get();
        PullToRefreshListView ptr = a.findViewById(R.id.ptr_list);
        ListView lv = ptr.getRefreshableView();
        waitUntil("tasks", () -> count(lv) == 2);
        View t1 = row(lv, 0), t2 = row(lv, 1);
        assertEquals("城区道路维修专项督办", ((TextView) t1.findViewById(R.id.tv_content)).getText().toString());
        // getCreatedFromResId shows which mipmap each background was loaded from: icon_yuqi_no for
        // the first task and icon_yuqi for the second.
        assertEquals(R.mipmap.icon_yuqi_no, shadowOf(t1.findViewById(R.id.red).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.icon_yuqi, shadowOf(t2.findViewById(R.id.red).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, t1.findViewById(R.id.hq_1).getVisibility());
        assertEquals(View.INVISIBLE, t2.findViewById(R.id.hq_1).getVisibility());
        assertEquals(View.VISIBLE, t2.findViewById(R.id.ll_mark).getVisibility());
        // The list still holding 2 after pull(ptr, false) and settle shows the reload neither
        // duplicated nor dropped rows.
        pull(ptr, false);
        settle();
        assertEquals(2, count(lv));

        // Clicks the row built above at position 0 with id 0, then builds the detail screen from
        // the intent the list started.
        lv.performItemClick(t1, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        PublicWebActivity web = Robolectric.buildActivity(PublicWebActivity.class, detail).setup().get();
        WebView wv = webView(web.findViewById(R.id.group));
        String page = server.url() + "/inspection/app/page/app_task_details.do?taskId=t1&codes=001,002";
        assertEquals(page, shadowOf(wv).getLastLoadedUrl());
        // Extracts the first showFile('…', digit) call from the served page, so the bridge is
        // called with exactly what the page would pass.
        Matcher m = Pattern.compile("showFile\\('([^']*)', (\\d)\\)").matcher(get(page));
        assertTrue(m.find());
        // luculent is the name under which the JavaScript interface is registered on the WebView;
        // reflection reaches its public showFile(String, int).
        Object bridge = shadowOf(wv).getJavascriptInterface("luculent");
        Method showFile = bridge.getClass().getMethod("showFile", String.class, int.class);
        showFile.invoke(bridge, m.group(1), Integer.parseInt(m.group(2)));
        // Without storage permissions, the first call starts a permission request, which
        // Robolectric records as an ACTION_REQUEST_PERMISSIONS intent. After granting, the same
        // call opens FileDisplayActivity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(web).getNextStartedActivity().getAction());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        showFile.invoke(bridge, m.group(1), Integer.parseInt(m.group(2)));
        Intent file = shadowOf(web).getNextStartedActivity();
        assertEquals(FileDisplayActivity.class.getName(), file.getComponent().getClassName());
        assertEquals(server.url() + "/files/insp_task1.pdf", file.getStringExtra("url"));
        FileDisplayActivity f = Robolectric.buildActivity(FileDisplayActivity.class, file).setup().get();
        ViewGroup frame = f.findViewById(R.id.file_frame);
        // The viewer counts as ready once its frame holds three children.
        waitUntil("pdf shown", () -> frame.getChildCount() == 3);
    }

    @Test
    public void fileListHidesTheMarksAndOpensTheFilePage() throws Exception {
        token = login("lisi", "123456").getString("TOKEN");
        // Mark 1 without a dictionaries_ID is the form position 7 of the category screen sends;
        // this account's single org code shows up in the page URL below.
        SupervisionListActivity a = Robolectric.buildActivity(SupervisionListActivity.class, new Intent()
                .putExtra("INSPECTION_ORG_CODES", "002").putExtra("token", token).putExtra("mark", "1")
                .putExtra("title", "文件下发")).setup().get();
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.ptr_list)).getRefreshableView();
        waitUntil("files", () -> count(lv) == 1);
        View f2 = row(lv, 0);
        assertEquals("关于开展作风建设专项督查的通知", ((TextView) f2.findViewById(R.id.tv_content)).getText().toString());
        // In the file list, ll_mark is INVISIBLE, whereas the second task row above showed it as
        // VISIBLE.
        assertEquals(View.INVISIBLE, f2.findViewById(R.id.ll_mark).getVisibility());
        lv.performItemClick(f2, 0, 0);
        PublicWebActivity web = Robolectric.buildActivity(PublicWebActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(server.url() + "/inspection/app/page/app_file_details.do?taskId=f2&codes=002",
                shadowOf(webView(web.findViewById(R.id.group))).getLastLoadedUrl());
    }

    @Test
    public void noticesListSearchAndOpenMarksReadAndLoadsWithTheToken() throws Exception {
        token = login("zhangsan", "123456").getString("TOKEN");
        // Built with no extras, yet the detail screen it opens must send the logged-in token, as
        // the header assertion below checks.
        DuBanActivity a = Robolectric.buildActivity(DuBanActivity.class).setup().get();
        PullToRefreshListView ptr = a.findViewById(R.id.listview);
        ListView lv = ptr.getRefreshableView();
        waitUntil("notices", () -> count(lv) == 2);
        // One of the two notices is unread, and the stored unread count must show 1 once the list
        // has loaded.
        assertEquals(1, DataSharedPreferences.getInstance(a).getDuBan());
        View unread = row(lv, 0);
        assertEquals(View.VISIBLE, unread.findViewById(R.id.check).getVisibility());
        pull(ptr, false);
        settle();
        assertEquals(2, count(lv));

        // Clicking the unread row must drop the stored count to 0 and hide that row's check
        // marker, as well as open the detail with its inspectId.
        lv.performItemClick(unread, 0, 0);
        assertEquals(0, DataSharedPreferences.getInstance(a).getDuBan());
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.check).getVisibility());
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("i1", open.getStringExtra("inspectId"));
        DuBanXqActivity x = Robolectric.buildActivity(DuBanXqActivity.class, open).setup().get();
        WebView wv = x.findViewById(R.id.webView);
        assertEquals(server.url() + "/app/inspect/getInfoById?inspectId=i1", shadowOf(wv).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(wv).getLastAdditionalHttpHeaders();
        assertEquals(token, headers.get("x-access-token"));

        ((SearchView) a.findViewById(R.id.search)).setQuery("重点", true);
        // Submitting the query must narrow the list to one hit; pull(ptr, true) afterwards must
        // bring both notices back.
        waitUntil("search hit", () -> count(lv) == 1);
        assertEquals("重点项目建设督查通报（第三期）", ((TextView) row(lv, 0).findViewById(R.id.title)).getText().toString());
        pull(ptr, true);
        waitUntil("all again", () -> count(lv) == 2);
    }

    @Test
    public void h5MenuItemOpensItsPageWithItsTitle() throws Exception {
        login("zhangsan", "123456");
        // The page text is checked by fetching the URL directly, because the WebView here only
        // records what it was asked to load.
        String url = server.url() + "/h5/page.do?code=DYXC";
        PublicWebActivity web = Robolectric.buildActivity(PublicWebActivity.class, new Intent()
                .putExtra("name", 6).putExtra("url", url).putExtra("title", "党员学习")).setup().get();
        assertEquals("党员学习", ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertEquals(url, shadowOf(webView(web.findViewById(R.id.group))).getLastLoadedUrl());
        assertTrue(get(url).contains("党章第一章"));
    }

    @Test
    public void tokenRefusedAsksToLogInAgainAndCategoriesStillOpenWithEmptyCodes() throws Exception {
        login("zhangsan", "123456");
        // A token the server refuses must bring up a re-login dialog, yet the categories must
        // still open. They carry an empty org-code string, which differs from the null that a
        // missing extra would give.
        SupervisionAssessmentActivity a = Robolectric.buildActivity(SupervisionAssessmentActivity.class,
                new Intent().putExtra("token", "stale")).setup().get();
        waitUntil("login again", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        tap(a.findViewById(R.id.rv_list), 7);
        Intent files = shadowOf(a).getNextStartedActivity();
        assertEquals("", files.getStringExtra("INSPECTION_ORG_CODES"));
    }

    @Test
    public void serverDownFallsBackAndTheListSaysSo() throws Exception {
        login("zhangsan", "123456");
        // Points later requests at OFFLINE, after which position 1 must carry the code 123 instead
        // of the server's 001,002.
        System.setProperty(ServerSetting.PROPERTY, OFFLINE);
        SupervisionAssessmentActivity a = Robolectric.buildActivity(SupervisionAssessmentActivity.class,
                new Intent().putExtra("token", "t")).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_list);
        waitUntil("fallback codes", () -> {
            tap(rv, 1);
            Intent i = shadowOf(a).getNextStartedActivity();
            return i != null && "123".equals(i.getStringExtra("INSPECTION_ORG_CODES"));
        });
        tap(rv, 1);
        // The list built from that intent also talks to OFFLINE, so the error_network toast is
        // expected on the category screen's context.
        Robolectric.buildActivity(SupervisionListActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        waitUntil("error toast", () -> a.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listAnsweredWithNeither200Nor500EndsTheRefresh() throws Exception {
        token = login("zhangsan", "123456").getString("TOKEN");
        SupervisionListActivity tasks = Robolectric.buildActivity(SupervisionListActivity.class, new Intent()
                .putExtra("INSPECTION_ORG_CODES", "001,002").putExtra("token", token).putExtra("mark", "2")
                .putExtra("dictionaries_ID", ZXDB)).setup().get();
        PullToRefreshListView ptr = tasks.findViewById(R.id.ptr_list);
        waitUntil("tasks", () -> count(ptr.getRefreshableView()) == 2);
        // The task list reports a status other than 200 or 500 with the generic error_network
        // text, while the notice list below shows the status 404 itself.
        pullAnswered404EndsTheRefresh(ptr, "/inspection/app/zwt/app_task_list.do");
        assertEquals(tasks.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());

        DuBanActivity notices = Robolectric.buildActivity(DuBanActivity.class).setup().get();
        PullToRefreshListView list = notices.findViewById(R.id.listview);
        waitUntil("notices", () -> count(list.getRefreshableView()) == 2);
        pullAnswered404EndsTheRefresh(list, "/app/inspect/list.do");
        assertEquals("404", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badgeRequestFailingKeepsTheOrgCodes() throws Exception {
        SupervisionAssessmentActivity a = assessment();
        // settle lets the first org-code reply arrive while the server is still reachable; the tap
        // after the failed broadcast must still carry those codes.
        settle();
        System.setProperty(ServerSetting.PROPERTY, OFFLINE);
        app().sendBroadcast(new Intent(MainActivity.BROADCAST_ACTION));
        settle();
        tap(a.findViewById(R.id.rv_list), 1);
        assertEquals("001,002", shadowOf(a).getNextStartedActivity().getStringExtra("INSPECTION_ORG_CODES"));
    }

    @Test
    public void loggedInElsewhereLeavesTheNoticesAndLogsOut() throws Exception {
        com.alibaba.fastjson.JSONObject user = login("zhangsan", "123456");
        // The stored user keeps all its fields except TOKEN, which the server refuses. The notice
        // screen must then finish, and the stored user must become an empty string.
        user.put("TOKEN", "stale");
        DataSharedPreferences.getInstance(app()).addUser(user.toJSONString());
        DuBanActivity a = Robolectric.buildActivity(DuBanActivity.class).setup().get();
        waitUntil("finished", a::isFinishing);
        assertEquals("", DataSharedPreferences.getInstance(a).getUser());
    }
}
