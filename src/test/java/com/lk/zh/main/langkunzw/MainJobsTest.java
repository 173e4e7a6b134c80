/*
 * Robolectric tests drive MainActivity against the test server behind server.url(), each one
 * logging a user in, building the activity and then acting on it through tabs, the 工作台 grid,
 * dialogs and clicks. Results are checked as the user sees them (titles, cells with badges,
 * toasts, started intents) and against stored preferences and fresh server answers. main() bundles
 * the login with waiting for the start requests. cells() and tap() read and touch the grid the way
 * a finger would, and show() switches tabs and drains the main looper. The user field keeps the
 * latest login answer so tests can reuse its TOKEN for direct server calls.
 */
package com.lk.zh.main.langkunzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.myNote.MyNoteActivity;
import com.lk.zh.main.langkunzw.utils.ServerSetting;
import com.lk.zh.main.langkunzw.select_group.JianBaoSelectActivity;
import com.lk.zh.main.langkunzw.work.HuiYiTongZhiActivity;
import com.netease.nimlib.sdk.NimStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPickerActivity;

/** Jobs: the main screen (start, tabs, 工作台 grid and badges) and 我的. */
public class MainJobsTest extends JobTest {

    /**
     * Login answer of the current test; its TOKEN lets a test ask the server the same questions
     * the screen asks.
     */
    private JSONObject user;

    /**
     * Logs in before the activity is built, so the start runs with a stored user. Returns only
     * once the start has stored the menu answer (getData3), given the grid an adapter and shown a
     * dialog, so later reads need no extra waiting.
     */
    private MainActivity main(String name) throws Exception {
        user = login(name, "123456");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        waitUntil("the start requests", () -> !prefs().getData3().isEmpty() && grid(a).getAdapter() != null
                && ShadowDialog.getLatestDialog() != null);
        return a;
    }

    @Test
    public void countsAskedForAfterTheMenuRequestFailedWaitForTheMenu() throws Exception {
        user = login("lisi", "123456");
        // Pointing ServerSetting at OFFLINE makes every request fail; it is switched back before
        // the counts are asked for again.
        System.setProperty(ServerSetting.PROPERTY, OFFLINE);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        settle(); // every request of the start failed
        System.setProperty(ServerSetting.PROPERTY, server.url());
        app().sendBroadcast(new Intent(MainActivity.BROADCAST_ACTION));
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle();
        // Tab 2 is 工作台, and its qipao view carries the sum of all module counts.
        TextView badge = tab(a, 2).findViewById(R.id.qipao);
        assertEquals(View.GONE, badge.getVisibility());
        show(a, 1);
        waitUntil("the counts", () -> badge.getVisibility() == View.VISIBLE);
    }

    private static DataSharedPreferences prefs() {
        return DataSharedPreferences.getInstance(app());
    }

    private static RecyclerView grid(MainActivity a) {
        return a.findViewById(R.id.rv_list);
    }

    private static View tab(MainActivity a, int i) {
        return a.fragmentTabHost.getTabWidget().getChildAt(i);
    }

    /**
     * performClick only queues the tab switch, so the looper is idled to let the title and button
     * changes land before assertions.
     */
    private static void show(MainActivity a, int i) {
        tab(a, i).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String title(MainActivity a) {
        return ((TextView) a.findViewById(R.id.maintitle)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The grid cells as the user sees them: "name" or "name:badge". */
    private static List<String> cells(RecyclerView rv) {
        // Each check idles the looper for 20 ms and is done once every adapter item has a child
        // view. This only holds while all cells fit on screen, as they do with the 9 cells used
        // here.
        waitUntil("the grid laid out", () -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return rv.getChildCount() == rv.getAdapter().getItemCount();
        });
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            TextView badge = c.findViewById(R.id.ducha_check);
            // A cell reads "会议通知:2" when its ducha_check badge is visible and just "会议通知" when it
            // is hidden.
            out.add(((TextView) c.findViewById(R.id.tv_text)).getText()
                    + (badge.getVisibility() == View.VISIBLE ? ":" + badge.getText() : ""));
        }
        return out;
    }

    @Test
    public void startShowsOnlyMyModulesWithTheirCountsAndTheirSumOnTheTab() throws Exception {
        MainActivity a = main("wangwu");
        JSONObject c = JSONObject.parseObject(post("/app/documents/everyBusinessCount.do", "", user.getString("TOKEN")))
                .getJSONObject("data");
        int report = c.getIntValue("REPORTCOUNT"), duban = c.getIntValue("DCKHCOUNT"), meet = c.getIntValue("MEETCOUNT"),
                sign = c.getIntValue("SIGNCOUNT"), send = c.getIntValue("SIGNCOUNT_SEND");
        // At least one badge must be non-zero, or the badge checks would pass without showing
        // anything.
        assertTrue(report + meet + sign > 0);
        // The start lands on tab 2, not on the first tab.
        assertEquals(2, a.fragmentTabHost.getCurrentTab());
        assertEquals("工作台", title(a));
        assertEquals(Arrays.asList(cell("工作汇报", report), cell("督查考核", duban), cell("会议通知", meet),
                cell("收文签批", sign), cell("发文签批", send), "工作笔记"), cells(grid(a)));
        TextView badge = tab(a, 2).findViewById(R.id.qipao);
        String sum = String.valueOf(report + duban + meet + sign + send);
        waitUntil("the tab badge", () -> badge.getVisibility() == View.VISIBLE && sum.equals(badge.getText().toString()));
        // getData3 keeps the raw menu answer, so it carries the success flag and the user's own
        // name.
        assertTrue(JSONObject.parseObject(prefs().getData3()).getBooleanValue("success"));
        assertTrue(prefs().getData3().contains("王五"));
    }

    /**
     * A zero count shows no badge, so the expected text is the bare name.
     */
    private static String cell(String name, int badge) {
        return badge > 0 ? name + ":" + badge : name;
    }

    @Test
    public void aTappedModuleOpensOnceAndItsCountIsFetchedAgainOnReturn() throws Exception {
        MainActivity a = main("lisi");
        // Lets every count request from the start finish before the server's counts are changed,
        // so a late old answer cannot overwrite the new one.
        settle(); // every count asked for at the start is in before the server's counts change
        TextView badge = tab(a, 2).findViewById(R.id.qipao);
        int sum = Integer.parseInt(badge.getText().toString());
        RecyclerView rv = grid(a);
        assertEquals("会议通知:2", cells(rv).get(1));
        Intent open = tap(a, 1);
        assertEquals(HuiYiTongZhiActivity.class.getName(), open.getComponent().getClassName());

        // Reading m1 as lisi on the server marks it read, which lowers the meeting count by one:
        // 会议通知 goes from 2 to 1 and the tab sum drops by 1.
        post("/app/meet/getinfo.do", "meetingId=m1", user.getString("TOKEN"));
        RecyclerView.Adapter<?> before = rv.getAdapter();
        // Result code 1950 from the opened screen makes MainActivity fetch the counts again. A new
        // adapter instance shows that the grid was rebuilt, not merely repainted.
        shadowOf(a).receiveResult(open, 1950, null);
        waitUntil("the new counts", () -> rv.getAdapter() != before && String.valueOf(sum - 1).equals(badge.getText().toString()));
        assertEquals("会议通知:1", cells(rv).get(1));
        // A second tap starts the same screen, and tap() itself checks that only one screen was
        // started.
        assertEquals(open.getComponent(), tap(a, 1).getComponent());
    }

    @Test
    public void aWebModuleOfMyMenuOpensItsPage() throws Exception {
        MainActivity a = main("zhangsan");
        List<String> cells = cells(grid(a));
        // zhangsan's menu has 9 modules, and the last one is a web page rather than a native
        // screen.
        assertEquals(9, cells.size());
        assertEquals("党员学习", cells.get(8));
        Intent web = tap(a, 8);
        assertEquals(PublicWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(6, web.getIntExtra("name", 0));
        assertEquals("党员学习", web.getStringExtra("title"));
        // The page address is built from the configured server address plus the module's code.
        assertEquals(server.url() + "/h5/page.do?code=DYXC", web.getStringExtra("url"));
    }

    /** Taps a grid cell; returns the one screen it started. */
    private static Intent tap(MainActivity a, int i) {
        // Needs a laid-out grid (call cells() first), or getChildAt returns null. A DOWN and then
        // an UP 50 ms later at the cell's centre make the RecyclerView see a real tap. The second
        // getNextStartedActivity must be null, so one tap starts exactly one screen.
        View cell = grid(a).getChildAt(i);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid(a).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid(a).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertNull(shadowOf(a).getNextStartedActivity());
        return started;
    }

    @Test
    public void newerVersionOffersTheDownloadAndCheckingAgainWhenCurrentSaysSo() throws Exception {
        MainActivity a = main("zhangsan");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("应用升级", text(d, R.id.title));
        assertTrue(text(d, R.id.alert_message).startsWith("发现新版本1.1"));
        d.findViewById(R.id.qurtn).performClick();
        Intent browse = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(server.url() + "/files/langkunzw-1.1.apk", browse.getDataString());

        // Raising the installed versionName to 1.1 makes the manual check on 我的 answer with a
        // toast, and no second dialog is shown.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "1.1";
        show(a, 3);
        a.findViewById(R.id.version).performClick();
        waitUntil("the answer", () -> "当前为最新版本:1.1".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() == d);
    }

    @Test
    public void tabsSetTheTitleAndPlusOnChatsOpensTheGroupChatPicker() throws Exception {
        MainActivity a = main("zhangsan");
        View plus = a.findViewById(R.id.add_jianbao);
        // Indexed by tab position. Tab 0 is visited last so the loop ends with the plus button
        // visible, ready to be clicked.
        String[] titles = {"交流", "通讯录", "工作台", "我的"};
        for (int i : new int[]{1, 3, 0}) {
            show(a, i);
            assertEquals(titles[i], title(a));
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, plus.getVisibility());
        }
        plus.performClick();
        // The picker is started for result with request code 300, the same code pick() in the
        // meeting tests answers with.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(JianBaoSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(50, pick.intent.getIntExtra("memberAccounts", 0));
        assertEquals("创建群聊", pick.intent.getStringExtra("title"));
        assertEquals(300, pick.requestCode);
    }

    @Test
    public void meShowsMyNameAndOpensMyReportsMeetingsNotesAndFeedback() throws Exception {
        MainActivity a = main("zhangsan");
        show(a, 3);
        assertEquals("张三", ((TextView) a.findViewById(R.id.name)).getText().toString());
        // rows and screens are paired by index. Each row must hand the login TOKEN to its screen
        // as the "token" extra.
        int[] rows = {R.id.myjianbao, R.id.myhuiyi, R.id.Notepad, R.id.yijianfankui};
        Class<?>[] screens = {MyJianBaoActivity.class, MyHuiYiActivity.class, MyNoteActivity.class, YjfkListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(user.getString("TOKEN"), next.getStringExtra("token"));
        }
    }

    @Test
    public void changingTheAvatarUploadsThePickedPhotoAndStoresTheNewIcon() throws Exception {
        MainActivity a = main("zhangsan");
        show(a, 3);
        // headedit starts PhotoPickerActivity; the test then answers it as the picker would, with
        // RESULT_OK and the chosen paths under KEY_SELECTED_PHOTOS.
        a.findViewById(R.id.headedit).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(a.getCacheDir(), "me.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(photo.toPath(), bytes);
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(photo.getPath()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, picked));
        waitUntil("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the upload the stored user's ICON points into the server's /upload/ folder.
        // Fetching it must return the exact bytes written above, and a fresh login must report the
        // same ICON, so the change lives on the server and not only in preferences.
        String icon = JSONObject.parseObject(prefs().getUser()).getString("ICON");
        assertTrue(icon, icon.startsWith(server.url() + "/upload/"));
        try (InputStream in = new URL(icon).openStream()) {
            assertTrue(Arrays.equals(bytes, in.readAllBytes()));
        }
        assertEquals(icon, login("zhangsan", "123456").getString("ICON"));
    }

    @Test
    public void logOutFromMeForgetsTheUserAndReturnsToLogin() throws Exception {
        MainActivity a = main("zhangsan");
        show(a, 3);
        // The layout row asks for confirmation first; qurtn confirms.
        a.findViewById(R.id.layout).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.findViewById(R.id.qurtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getUser());
        assertNull(NimStandIn.account());
        assertTrue(a.isFinishing());
        // A new LoginActivity must not jump onward on its own, because the stored user is now
        // empty.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /**
     * Scans every dialog shown so far, not just the latest, since the version dialog may have come
     * later. Returns the still-showing one with the signed-in-elsewhere message, or null.
     */
    private static Dialog loginAgain() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && "账号在其他设备登录！".equals(text(d, R.id.alert_message))) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void loggingInElsewhereAsksToLogInAgain() throws Exception {
        login("zhangsan", "123456");
        // A second sign-in of the same account makes the first login stale, so MainActivity built
        // afterwards must meet the server's refusal.
        signIn("zhangsan", "123456");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        waitUntil("the dialog", () -> loginAgain() != null);
        // delbtn is the dialog's confirm action. It clears the stored user, starts LoginActivity
        // and finishes the main screen.
        loginAgain().findViewById(R.id.delbtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getUser());
        assertTrue(a.isFinishing());
    }
}
