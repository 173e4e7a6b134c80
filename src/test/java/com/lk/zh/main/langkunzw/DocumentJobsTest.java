/*
 * Exercises the document workflows under Robolectric: the incoming sign lists, signing a document
 * in WenJianActivity, the review lists and detail screen, and the outgoing lists. as() logs in and
 * keeps the token, and ask() sends that token with direct server calls. Because of this, tests
 * check the server's state through examine(), signList() and signedForm() alongside what the
 * screens show. fragment(), view(), titles() and tapRow() reach into an activity's fragments by
 * class and argument, while touch() and stroke() feed synthetic MotionEvents to the PDF reader.
 * Some tests point ServerSetting.PROPERTY at OFFLINE and then back to the server URL.
 */
package com.lk.zh.main.langkunzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.lk.zh.main.langkunzw.adapter.ShenPiAdapter;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.fgm.FujianFragment;
import com.lk.zh.main.langkunzw.fgm.PlaceholderFragment;
import com.lk.zh.main.langkunzw.fgm.WenJianFragment;
import com.lk.zh.main.langkunzw.myAcitivity.MyQianPiActivity;
import com.lk.zh.main.langkunzw.myAcitivity.MyQpListFragment;
import com.lk.zh.main.langkunzw.myAcitivity.QianPiDetailActivity;
import com.lk.zh.main.langkunzw.myAcitivity.WenJianBlFragment;
import com.lk.zh.main.langkunzw.myAcitivity.WenJianBlFragment_q;
import com.lk.zh.main.langkunzw.myAcitivity.WenJianCkFragment;
import com.lk.zh.main.langkunzw.utils.ServerSetting;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshListView;
import com.lk.zh.main.langkunzw.work.QianPiListActivity;
import com.lk.zh.main.langkunzw.work.WenJianActivity;
import com.lk.zh.main.langkunzw.work.qianpifawen.QianPiFWListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;


/** Jobs: 收文签批 (list, sign a document), 收文审核, 发文签批. */
public class DocumentJobsTest extends JobTest {
    /**
     * Index arguments that identify WenJianFragment pages; they must match the fragment's argument
     * exactly, colon included.
     */
    private static final String FORM = "文件传阅单：";
    private static final String TEXT = "内容查看:";
    /**
     * Set by as(). ask() and the intents built here reuse it, so as() must run before any of them.
     */
    private String token;

    private void as(String name) throws Exception {
        token = login(name, "123456").getString("TOKEN");
    }
    /**
     * Rethrows checked exceptions as AssertionError so the call can be used inside waitUntil
     * lambdas.
     */
    private String ask(String path, String form) {
        try {
            return post(path, form, token);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** EXAMINE of a document in a list answer, or null when the document is not listed. */
    private static String examine(String list, String djid) {
        // Scans listData for the row whose DJID matches and returns its EXAMINE. Tests use
        // assertNotNull on the result to check that a document is listed, and compare it to "Y" to
        // check that it was read.
        return JSONObject.parseObject(list).getJSONArray("listData").toJavaList(JSONObject.class).stream()
                .filter(r -> djid.equals(r.getString("DJID"))).map(r -> r.getString("EXAMINE")).findFirst().orElse(null);
    }

    private String signList(String status) {
        // Always asks for page 0 with refresh=true. The tests use status 03 for the pending list
        // and 04 for the signed one.
        return ask("/app/documents/signList.do", "refresh=true&pageNum=0&status=" + status);
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type, String key, Object value) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // With a null key any fragment of the type matches. Otherwise both values are compared
            // as strings, so 1 and "1" match alike. The first match in the manager's list wins,
            // and matching fragments are expected to carry arguments.
            if (type.isInstance(f) && (key == null || String.valueOf(value).equals(String.valueOf(f.getArguments().get(key))))) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static View view(FragmentActivity a, Class<? extends Fragment> type, String key, Object value) {
        // Null both while the fragment does not exist and while it has no view yet.
        return fragment(a, type, key, value) == null ? null : fragment(a, type, key, value).getView();
    }

    private static PullToRefreshListView pull(Fragment f) {
        return (PullToRefreshListView) f.getView().findViewById(R.id.pullListView);
    }

    private static List<String> titles(Fragment f) {
        List<String> out = new ArrayList<>();
        // A fragment that is missing or has no view falls back to a new ShenPiAdapter, so polling
        // callers do not crash while it is being created. The list wraps its ShenPiAdapter in a
        // HeaderViewListAdapter, hence the unwrap.
        ShenPiAdapter rows = f == null || f.getView() == null ? new ShenPiAdapter(app())
                : (ShenPiAdapter) ((HeaderViewListAdapter) pull(f).getRefreshableView().getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // List items are org.json objects, unlike the fastjson objects used for server
            // answers.
            out.add(((org.json.JSONObject) rows.getItem(i)).optString("WJBT"));
        }
        return out;
    }

    private static void tapRow(Fragment f, int i) {
        pull(f).getRefreshableView().performItemClick(null, i, i);
    }


    /** The first view under root of the type (with the text, if given). */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Depth-first, pre-order search that checks the root before its children. When text is
        // given, the matched type must be a TextView or a subclass for the cast.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static MuPDFReaderView reader(WenJianActivity a, String page) {
        // find on a null root returns null, so the result stays null until the page's view exists,
        // which makes it usable as a wait condition.
        return find(view(a, WenJianFragment.class, "index", page), MuPDFReaderView.class, null);
    }

    /**
     * Each action becomes one event stamped with the current uptime, and x advances 40 px after
     * each one. For example, stroke at (20,20) sends DOWN at x=20, MOVE at 60 and UP at 100, all
     * on the same y.
     */
    private static void touch(View v, float x, float y, int... actions) {
        for (int action : actions) {
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            x += 40;
        }
    }

    private static void stroke(View v, float x, float y) {
        touch(v, x, y, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
    }

    private static void confirm() {
        // Presses qurtn in the latest AlertDialog, which is the confirmation the submit buttons
        // raise; it must follow the click that opened that dialog.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.qurtn).performClick();
    }

    private String signedForm(String djid) throws Exception {
        JSONObject detail = JSONObject.parseObject(ask("/app/documents/signDetail.do", "djid=" + djid + "&type=qpdh&compar=true"));
        // Downloads the file named in data.QIANZI.path of the document's detail.
        try (InputStream in = new URL(detail.getJSONObject("data").getJSONObject("QIANZI").getString("path")).openStream()) {
            // ISO-8859-1 maps each byte to exactly one char, so the text markers can be searched
            // whatever binary data the PDF holds.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    private WenJianActivity openDocument(String djid) {
        // Uses the same extras the sign list puts on its intent for d101, so a document can be
        // opened without going through the list.
        Intent intent = new Intent(app(), WenJianActivity.class).putExtra("DJID", djid).putExtra("DJ_TYPE", "qpdh")
                .putExtra("TOKEN", token).putExtra("STATUS", "03").putExtra("type", "receiveFile");
        WenJianActivity a = Robolectric.buildActivity(WenJianActivity.class, intent).setup().get();
        waitUntil("form shown", () -> reader(a, FORM) != null);
        return a;
    }

    private QianPiDetailActivity openReview(Intent intent) {
        QianPiDetailActivity d = Robolectric.buildActivity(QianPiDetailActivity.class, intent).setup().get();
        waitUntil("tabs", () -> view(d, WenJianCkFragment.class, "index", "内容查看:") != null);
        return d;
    }

    private QianPiListActivity signLists() {
        QianPiListActivity a = Robolectric.buildActivity(QianPiListActivity.class).setup().get();
        // The fixture has two pending documents and one signed one; both tabs must have loaded
        // before a test uses either.
        waitUntil("lists", () -> titles(fragment(a, PlaceholderFragment.class, "STATUS", "03")).size() == 2
                && titles(fragment(a, PlaceholderFragment.class, "STATUS", "04")).size() == 1);
        return a;
    }

    @Test
    public void signListShowsBothTabsSearchesAndAnOpenedUnreadDocumentLowersTheBadge() throws Exception {
        as("zhangsan");
        QianPiListActivity a = signLists();
        PlaceholderFragment todo = fragment(a, PlaceholderFragment.class, "STATUS", "03");
        assertEquals("[关于做好春季防火工作的通知, 关于召开全区经济工作会议的通知]", titles(todo).toString());
        assertEquals("[2019年第一季度工作总结]", titles(fragment(a, PlaceholderFragment.class, "STATUS", "04")).toString());
        DataSharedPreferences prefs = DataSharedPreferences.getInstance(a);
        // The badge starts at 1. Opening the first pending row brings it to 0, and the second tap
        // leaves it at 0.
        assertEquals(1, prefs.getQianPi());

        SearchView search = todo.getView().findViewById(R.id.search_qianpi);
        // Submitting the query filters the list, and clearing it without submitting still restores
        // both rows.
        search.setQuery("经济", true);
        waitUntil("search", () -> titles(todo).size() == 1);
        assertEquals("[关于召开全区经济工作会议的通知]", titles(todo).toString());
        search.setQuery("", false);
        waitUntil("all again", () -> titles(todo).size() == 2);

        tapRow(todo, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(WenJianActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("d101 qpdh 03 receiveFile", open.getStringExtra("DJID") + " " + open.getStringExtra("DJ_TYPE")
                + " " + open.getStringExtra("STATUS") + " " + open.getStringExtra("type"));
        assertEquals(0, prefs.getQianPi());
        tapRow(todo, 1);
        assertEquals(0, prefs.getQianPi());
    }

    @Test
    public void searchAfterPagingStartsAtTheFirstPage() throws Exception {
        as("zhangsan");
        QianPiListActivity a = signLists();
        PlaceholderFragment todo = fragment(a, PlaceholderFragment.class, "STATUS", "03");
        // Loads a further page first. The later search must still find 防火, which is on the first
        // page.
        pull(pull(todo), false);
        settle();
        assertEquals(2, titles(todo).size());
        ((SearchView) todo.getView().findViewById(R.id.search_qianpi)).setQuery("防火", true);
        waitUntil("search", () -> titles(todo).size() == 1);
        assertEquals("[关于做好春季防火工作的通知]", titles(todo).toString());
    }

    @Test
    public void aPullAnsweredWithAnotherCodeEndsTheRefresh() throws Exception {
        as("zhangsan");
        PlaceholderFragment todo = fragment(signLists(), PlaceholderFragment.class, "STATUS", "03");
        settle();
        pullAnswered404EndsTheRefresh(pull(todo), "/app/documents/signList.do");
        // The answer code shows up as the toast text.
        assertEquals("404", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDocumentDoneAfterPagingLeavesTheReloadedLists() throws Exception {
        as("zhangsan");
        QianPiListActivity a = signLists();
        PlaceholderFragment todo = fragment(a, PlaceholderFragment.class, "STATUS", "03");
        pull(pull(todo), false);
        settle();
        tapRow(todo, 0);
        Intent sign = shadowOf(a).getNextStartedActivity();
        // Signs on the server directly, then returns result code 2010, the code a successful
        // submit sets, so the list reloads without d101.
        ask("/app/documents/signAndUpFile.do", "djid=" + sign.getStringExtra("DJID") + "&type=qpdh&compar=true");
        shadowOf(a).receiveResult(sign, 2010, null);
        waitUntil("sign list reloaded", () -> titles(todo).size() == 1);

        MyQianPiActivity m = Robolectric.buildActivity(MyQianPiActivity.class, new Intent().putExtra("token", token)).setup().get();
        waitUntil("review list", () -> titles(fragment(m, MyQpListFragment.class, "flag", 1)).size() == 2);
        MyQpListFragment review = fragment(m, MyQpListFragment.class, "flag", 1);
        pull(pull(review), false);
        settle();
        tapRow(review, 0);
        Intent detail = shadowOf(m).getNextStartedActivity();
        // The review is approved directly with an encoded opinion before the same result code
        // triggers the reload.
        ask("/app/zfbdocApp/subApprove.do", "DJID=" + detail.getStringExtra("DJID") + "&NBYJ=" + enc("已阅"));
        shadowOf(m).receiveResult(detail, 2010, null);
        waitUntil("review list reloaded", () -> titles(review).size() == 1);
    }

    @Test
    public void signingDrawsOnTheFormAndSubmitMovesTheDocumentToSigned() throws Exception {
        as("zhangsan");
        QianPiListActivity list = signLists();
        PlaceholderFragment todo = fragment(list, PlaceholderFragment.class, "STATUS", "03");
        tapRow(todo, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        WenJianActivity a = Robolectric.buildActivity(WenJianActivity.class, open).setup().get();
        waitUntil("both PDFs shown", () -> reader(a, FORM) != null && reader(a, TEXT) != null);
        // Opening the document marks it read on the server: its EXAMINE becomes "Y" in the pending
        // list.
        waitUntil("marked read", () -> "Y".equals(examine(signList("03"), "d101")));

        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(2);
        waitUntil("attachments", () -> view(a, FujianFragment.class, null, null) != null);
        ((ListView) view(a, FujianFragment.class, null, null).findViewById(R.id.listview)).performItemClick(null, 0, 0);
        Intent pdf = shadowOf(a).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(pdf.getStringExtra("PATH").endsWith("/files/att1.pdf"));
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(0);

        View form = view(a, WenJianFragment.class, "index", FORM);
        MuPDFReaderView reader = reader(a, FORM);
        // Two strokes are drawn, one is undone and the form is saved. A third stroke is then drawn
        // and cleared before the second save. The submitted form must therefore carry exactly one
        // ink mark with one stroke.
        form.findViewById(R.id.qianpi_r).performClick();
        stroke(reader, 20, 20);
        stroke(reader, 80, 80);
        form.findViewById(R.id.huitui_r).performClick();
        form.findViewById(R.id.baocun_r).performClick();
        assertEquals("存档成功", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.qianpi_r).performClick();
        stroke(reader, 120, 120);
        form.findViewById(R.id.qingkong_r).performClick();
        form.findViewById(R.id.baocun_r).performClick();

        a.findViewById(R.id.submit).performClick();
        confirm();
        waitUntil("closed", a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2010, shadowOf(a).getResultCode());
        String signed = signedForm("d101");
        assertTrue(signed.startsWith("%PDF"));
        // Splitting on the marker yields one piece more than its occurrences, so one mark gives
        // two pieces and a count of 1.
        assertEquals(1, signed.split("% mark").length - 1);
        assertTrue(signed.contains("% mark page 1: ink, 1 strokes"));

        // Returning 2010 to the list makes it reload: d101 leaves the pending tab and is listed
        // under status 04.
        shadowOf(list).receiveResult(open, 2010, null);
        waitUntil("list reloaded", () -> titles(todo).size() == 1);
        assertEquals("[关于召开全区经济工作会议的通知]", titles(todo).toString());
        assertNotNull(examine(signList("04"), "d101"));
    }

    @Test
    public void aSignatureInABoxGoesIntoTheSubmittedForm() throws Exception {
        as("wangwu");
        WenJianActivity a = openDocument("d101");
        MuPDFReaderView reader = reader(a, FORM);
        // Holding DOWN for 2 s of looper time is a long press, which puts the reader into Rect
        // mode. Signing before the box has a signature is refused with 请完成签字！.
        touch(reader, 300, 400, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        touch(reader, 300, 400, MotionEvent.ACTION_UP);
        assertEquals(MuPDFReaderView.Mode.Rect, reader.getmMode());
        view(a, WenJianFragment.class, "index", FORM).findViewById(R.id.qianpi_r).performClick();
        assertEquals("请完成签字！", ShadowToast.getTextOfLatestToast());

        // A tap in the box opens the signature pad. A stroke there followed by yes_btn closes the
        // pad and returns the reader to Viewing.
        touch(reader, 300, 400, MotionEvent.ACTION_DOWN);
        touch(reader, 300, 400, MotionEvent.ACTION_UP);
        android.app.AlertDialog pad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(pad.isShowing());
        stroke(pad.findViewById(R.id.linPath), 10, 10);
        pad.findViewById(R.id.yes_btn).performClick();
        assertFalse(pad.isShowing());
        assertEquals(MuPDFReaderView.Mode.Viewing, reader.getmMode());

        waitUntil("content shown", () -> reader(a, TEXT) != null);
        a.findViewById(R.id.submit).performClick();
        confirm();
        waitUntil("closed", a::isFinishing);
        String signed = signedForm("d101");
        // Both the box and the signature land on page 1 of the uploaded form.
        assertTrue(signed.contains("% mark page 1: box at"));
        assertTrue(signed.contains("% mark page 1: signature at"));
    }

    @Test
    public void aMissingFileSaysSoAndTheFormIsStillSubmitted() throws Exception {
        as("wangwu");
        // d104 has no content file: the text page says 文件不存在, yet submit still uploads the form
        // and moves the document to status 04.
        WenJianActivity a = openDocument("d104");
        waitUntil("text page", () -> view(a, WenJianFragment.class, "index", TEXT) != null);
        assertNotNull(find(view(a, WenJianFragment.class, "index", TEXT), TextView.class, "文件不存在"));
        a.findViewById(R.id.submit).performClick();
        confirm();
        waitUntil("closed", a::isFinishing);
        assertNotNull(examine(signList("04"), "d104"));
        assertTrue(signedForm("d104").startsWith("%PDF"));
    }

    @Test
    public void aFailedUploadKeepsTheScreenAndTheSignedFiles() throws Exception {
        as("wangwu");
        WenJianActivity a = openDocument("d101");
        waitUntil("content shown", () -> reader(a, TEXT) != null);
        // Path of the local form file, checked at the end to show that a refused upload keeps it.
        String form = fragment(a, WenJianFragment.class, "index", FORM).getPath();
        System.setProperty(ServerSetting.PROPERTY, OFFLINE);
        a.findViewById(R.id.submit).performClick();
        confirm();
        // With the server unreachable, the error_network toast appears and the progress dialog
        // must be gone.
        waitUntil("network error", () -> a.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        System.setProperty(ServerSetting.PROPERTY, server.url());
        // Dropping d101 from the server's held documents makes the next submit be refused with
        // 文件不存在, while the screen stays open.
        held("documents").removeIf(d -> "d101".equals(((JSONObject) d).getString("DJID")));
        a.findViewById(R.id.submit).performClick();
        confirm();
        waitUntil("refused", () -> "文件不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertTrue(new File(form).exists());
    }

    @Test
    public void withTheServerDownListsSaySoAndSubmitWaitsForTheDocument() throws Exception {
        as("zhangsan");
        System.setProperty(ServerSetting.PROPERTY, OFFLINE);
        Robolectric.buildActivity(MyQianPiActivity.class, new Intent().putExtra("token", token)).setup();
        waitUntil("list error", () -> "获取数据失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));

        // Cleared so the next assertion sees only a toast raised by the next click.
        ShadowToast.reset();
        QianPiDetailActivity d = Robolectric.buildActivity(QianPiDetailActivity.class, new Intent(app(), QianPiDetailActivity.class)
                .putExtra("DJID", "d201").putExtra("DJ_TYPE", "0").putExtra("TOKEN", token).putExtra("flag", "1")).setup().get();
        settle();
        // Pressing commit or submit before the document has loaded repeats the failure toast
        // instead of asking for confirmation.
        d.findViewById(R.id.commit).performClick();
        assertEquals("获取数据失败,请稍后再试", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        WenJianActivity w = Robolectric.buildActivity(WenJianActivity.class, new Intent(app(), WenJianActivity.class).putExtra("DJID", "d101")
                .putExtra("DJ_TYPE", "qpdh").putExtra("TOKEN", token).putExtra("STATUS", "03").putExtra("type", "receiveFile")).setup().get();
        settle();
        w.findViewById(R.id.submit).performClick();
        assertEquals("获取数据失败,请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewListsOpenTheFormAndSubmitTheOpinion() throws Exception {
        as("zhangsan");
        // Seeds the review badge at 1; opening the first row brings it to 0.
        DataSharedPreferences.getInstance(app()).add_swsh(1);
        MyQianPiActivity a = Robolectric.buildActivity(MyQianPiActivity.class, new Intent().putExtra("token", token)).setup().get();
        waitUntil("lists", () -> titles(fragment(a, MyQpListFragment.class, "flag", 1)).size() == 2
                && titles(fragment(a, MyQpListFragment.class, "flag", 2)).size() == 1);
        assertEquals("[关于做好汛期值班工作的通知]", titles(fragment(a, MyQpListFragment.class, "flag", 2)).toString());
        tapRow(fragment(a, MyQpListFragment.class, "flag", 1), 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(QianPiDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("d201", open.getStringExtra("DJID"));
        assertEquals(0, DataSharedPreferences.getInstance(a).getQpSw());

        QianPiDetailActivity d = openReview(open);
        waitUntil("form", () -> find(view(d, WenJianBlFragment.class, null, null), TextView.class, "市委办公室") != null);
        // The opinion box is prefilled with the stored opinion before the user's edit replaces it.
        EditText opinion = view(d, WenJianBlFragment.class, null, null).findViewById(R.id.edit_nbyj);
        assertEquals("请张主任阅示", opinion.getText().toString());
        opinion.setText("拟请各科室落实");
        d.findViewById(R.id.commit).performClick();
        confirm();
        waitUntil("closed", d::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2010, shadowOf(d).getResultCode());
        // After the submit the server lists d201 in yfsList, and its docInfo holds the new opinion
        // text.
        assertNotNull(examine(ask("/app/zfbdocApp/yfsList.do", "refresh=true&pageNum=0"), "d201"));
        assertTrue(ask("/app/zfbdocApp/docInfo.do", "docId=d201&zqType=2").contains("拟请各科室落实"));
    }

    @Test
    public void aSignFormDocumentUsesItsOwnFormAndARefusedOpinionKeepsTheScreen() throws Exception {
        as("zhangsan");
        Intent open = new Intent(app(), QianPiDetailActivity.class).putExtra("DJID", "d202").putExtra("CJRID", "u5")
                .putExtra("DJ_TYPE", "1").putExtra("TOKEN", token).putExtra("type", "receiveFile").putExtra("flag", "1");
        // Two screens on the same document: the first commit succeeds, the stale one is refused
        // with 该文件已审核 and stays open.
        QianPiDetailActivity first = openReview(open);
        QianPiDetailActivity stale = openReview(open);
        waitUntil("forms", () -> find(view(first, WenJianBlFragment_q.class, null, null), TextView.class, "运转号:YZ-2019-031") != null
                && find(view(stale, WenJianBlFragment_q.class, null, null), TextView.class, "运转号:YZ-2019-031") != null);
        first.findViewById(R.id.commit).performClick();
        confirm();
        waitUntil("first closed", first::isFinishing);
        stale.findViewById(R.id.commit).performClick();
        confirm();
        waitUntil("refusal", () -> "该文件已审核".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.isFinishing());

        // flag 2 opens the document read-only: commit is hidden and the form tab is a
        // WenJianCkFragment.
        QianPiDetailActivity done = openReview(open.putExtra("flag", "2"));
        assertEquals(View.GONE, done.findViewById(R.id.commit).getVisibility());
        assertNotNull(fragment(done, WenJianCkFragment.class, "index", "文件传阅单:"));
        settle();
        ((ViewPager) done.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        settle();
        ((ViewPager) done.findViewById(R.id.viewPager)).setCurrentItem(0, false);
        settle();
        assertEquals(1, ((ViewGroup) view(done, WenJianCkFragment.class, "index", "文件传阅单:").findViewById(R.id.frame)).getChildCount());
    }

    @Test
    public void outgoingListsOpenADraftToSignOrASignedOneToView() throws Exception {
        as("zhangsan");
        DataSharedPreferences.getInstance(app()).add_qpfw(1);
        QianPiFWListActivity a = Robolectric.buildActivity(QianPiFWListActivity.class).setup().get();
        // flag 3 lists the draft to sign and flag 4 the signed document; the intents carry STATUS
        // 03 and 04 respectively.
        waitUntil("lists", () -> titles(fragment(a, MyQpListFragment.class, "flag", 3)).size() == 1
                && titles(fragment(a, MyQpListFragment.class, "flag", 4)).size() == 1);
        tapRow(fragment(a, MyQpListFragment.class, "flag", 3), 0);
        Intent sign = shadowOf(a).getNextStartedActivity();
        assertEquals("d301 03", sign.getStringExtra("DJID") + " " + sign.getStringExtra("STATUS"));
        assertEquals(0, DataSharedPreferences.getInstance(a).getQpFw());
        tapRow(fragment(a, MyQpListFragment.class, "flag", 4), 0);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals("d302 04", view.getStringExtra("DJID") + " " + view.getStringExtra("STATUS"));

        WenJianActivity s = Robolectric.buildActivity(WenJianActivity.class, sign).setup().get();
        // Opening the draft marks it read in the outgoing list, and its submit button stays
        // visible.
        waitUntil("read", () -> "Y".equals(examine(ask("/app/zfbSendDocApp/docList.do", "refresh=true&type=03&zqType=5&pageNum=0"), "d301")));
        assertEquals(View.VISIBLE, s.findViewById(R.id.submit).getVisibility());
        WenJianActivity v = Robolectric.buildActivity(WenJianActivity.class, view).setup().get();
        waitUntil("view only", () -> reader(v, FORM) != null);
        // The signed document opens view-only, with both submit and the signing radiogroup hidden.
        assertEquals(View.GONE, v.findViewById(R.id.submit).getVisibility());
        assertEquals(View.GONE, view(v, WenJianFragment.class, "index", FORM).findViewById(R.id.radiogroup).getVisibility());
    }
}
