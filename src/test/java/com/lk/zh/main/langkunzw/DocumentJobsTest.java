package com.lk.zh.main.langkunzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.widget.ListAdapter;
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
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshBase;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshListView;
import com.lk.zh.main.langkunzw.work.QianPiListActivity;
import com.lk.zh.main.langkunzw.work.WenJianActivity;
import com.lk.zh.main.langkunzw.work.qianpifawen.QianPiFWListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Jobs: 收文签批, signing a document, 收文审核, 发文签批. */
public class DocumentJobsTest extends JobTest {
    private String token;

    private void as(String name) throws Exception {
        token = login(name, "123456").getString("TOKEN");
    }

    // ---- helpers ----

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type, String key, Object value) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && (key == null || String.valueOf(f.getArguments().get(key)).equals(String.valueOf(value)))) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static PullToRefreshListView pull(Fragment f) {
        return (PullToRefreshListView) f.getView().findViewById(R.id.pullListView);
    }

    private static ShenPiAdapter rows(Fragment f) {
        ListAdapter adapter = pull(f).getRefreshableView().getAdapter();
        return (ShenPiAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    private static List<String> titles(Fragment f) {
        List<String> out = new ArrayList<>();
        ShenPiAdapter r = rows(f);
        for (int i = 0; i < r.getCount(); i++) {
            out.add(((org.json.JSONObject) r.getItem(i)).optString("WJBT"));
        }
        return out;
    }

    private static void tapRow(Fragment f, int i) {
        ListView list = pull(f).getRefreshableView();
        list.performItemClick(null, i, i);
    }

    @SuppressWarnings("unchecked")
    private static void pullUp(Fragment f) throws Exception {
        java.lang.reflect.Field field = PullToRefreshBase.class.getDeclaredField("mRefreshListener");
        field.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ListView>) field.get(pull(f))).onPullUpToRefresh(pull(f));
    }

    private static boolean networkIdle() {
        try {
            java.lang.reflect.Field field = OkHttpUtils.class.getDeclaredField("mOkHttpClient");
            field.setAccessible(true);
            Dispatcher d = ((OkHttpClient) field.get(OkHttpUtils.getInstane())).dispatcher();
            return d.runningCallsCount() + d.queuedCallsCount() == 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static void stroke(MuPDFReaderView reader, float x, float y) {
        long t = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 40, y + 40, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 40, y + 40, 0));
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.qurtn).performClick();
    }

    private String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.ISO_8859_1.name());
        }
    }

    private String signList(String status) throws Exception {
        return post("/app/documents/signList.do", "refresh=true&pageNum=0&status=" + status, token);
    }

    private Intent doc(String djid, String djType, String status, String type) {
        return new Intent(app(), WenJianActivity.class).putExtra("DJID", djid).putExtra("DJ_TYPE", djType)
                .putExtra("TOKEN", token).putExtra("STATUS", status).putExtra("type", type);
    }

    private static WenJianFragment page(WenJianActivity a, String index) {
        return fragment(a, WenJianFragment.class, "index", index);
    }

    // ---- jobs ----

    @Test
    public void signListShowsBothTabsSearchesAndOpensAnUnreadDocument() throws Exception {
        as("zhangsan");
        QianPiListActivity a = Robolectric.buildActivity(QianPiListActivity.class).setup().get();
        waitUntil("lists", () -> fragment(a, PlaceholderFragment.class, "STATUS", "03") != null
                && fragment(a, PlaceholderFragment.class, "STATUS", "04") != null
                && rows(fragment(a, PlaceholderFragment.class, "STATUS", "03")).getCount() == 2
                && rows(fragment(a, PlaceholderFragment.class, "STATUS", "04")).getCount() == 1);
        PlaceholderFragment todo = fragment(a, PlaceholderFragment.class, "STATUS", "03");
        assertEquals("[关于做好春季防火工作的通知, 关于召开全区经济工作会议的通知]", titles(todo).toString());
        assertEquals("[2019年第一季度工作总结]", titles(fragment(a, PlaceholderFragment.class, "STATUS", "04")).toString());
        DataSharedPreferences prefs = DataSharedPreferences.getInstance(a);
        assertEquals(1, prefs.getQianPi());

        ((SearchView) todo.getView().findViewById(R.id.search_qianpi)).setQuery("经济", true);
        waitUntil("search", () -> rows(todo).getCount() == 1);
        assertEquals("[关于召开全区经济工作会议的通知]", titles(todo).toString());
        ((SearchView) todo.getView().findViewById(R.id.search_qianpi)).setQuery("", false);
        waitUntil("all again", () -> rows(todo).getCount() == 2);

        tapRow(todo, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(WenJianActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("d101", open.getStringExtra("DJID"));
        assertEquals("qpdh", open.getStringExtra("DJ_TYPE"));
        assertEquals("03", open.getStringExtra("STATUS"));
        assertEquals("receiveFile", open.getStringExtra("type"));
        assertEquals(0, prefs.getQianPi());
        tapRow(todo, 1);
        assertEquals(0, prefs.getQianPi());
    }

    @Test
    public void searchAfterPagingStartsAtTheFirstPage() throws Exception {
        as("zhangsan");
        QianPiListActivity a = Robolectric.buildActivity(QianPiListActivity.class).setup().get();
        waitUntil("list", () -> fragment(a, PlaceholderFragment.class, "STATUS", "03") != null
                && rows(fragment(a, PlaceholderFragment.class, "STATUS", "03")).getCount() == 2);
        PlaceholderFragment todo = fragment(a, PlaceholderFragment.class, "STATUS", "03");
        pullUp(todo);
        waitUntil("page 2", DocumentJobsTest::networkIdle);
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows(todo).getCount());
        ((SearchView) todo.getView().findViewById(R.id.search_qianpi)).setQuery("防火", true);
        waitUntil("search", () -> rows(todo).getCount() == 1);
        assertEquals("[关于做好春季防火工作的通知]", titles(todo).toString());
    }

    @Test
    public void signingDrawsOnTheFormAndSubmitMovesTheDocumentToSigned() throws Exception {
        as("zhangsan");
        WenJianActivity a = Robolectric.buildActivity(WenJianActivity.class, doc("d101", "qpdh", "03", "receiveFile")).setup().get();
        waitUntil("both PDFs shown", () -> page(a, "文件传阅单：") != null && page(a, "内容查看:") != null
                && find(page(a, "文件传阅单：").getView(), MuPDFReaderView.class) != null
                && find(page(a, "内容查看:").getView(), MuPDFReaderView.class) != null);
        assertTrue(signList("03").contains("\"EXAMINE\":\"Y\""));

        MuPDFReaderView first = find(page(a, "文件传阅单：").getView(), MuPDFReaderView.class);
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(2);
        waitUntil("attachments", () -> fragment(a, FujianFragment.class, null, null) != null
                && fragment(a, FujianFragment.class, null, null).getView() != null);
        ListView files = fragment(a, FujianFragment.class, null, null).getView().findViewById(R.id.listview);
        files.performItemClick(null, 0, 0);
        Intent pdf = shadowOf(a).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(pdf.getStringExtra("PATH").endsWith("/files/att1.pdf"));
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(0);
        waitUntil("form shown again", () -> page(a, "文件传阅单：").getView() != null
                && find(page(a, "文件传阅单：").getView(), MuPDFReaderView.class) != null
                && find(page(a, "文件传阅单：").getView(), MuPDFReaderView.class) != first);

        View form = page(a, "文件传阅单：").getView();
        MuPDFReaderView reader = find(form, MuPDFReaderView.class);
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
        assertTrue(signList("04").contains("d101"));
        assertFalse(signList("03").contains("d101"));
        JSONObject detail = JSONObject.parseObject(post("/app/documents/signDetail.do", "djid=d101&type=qpdh&compar=true", token));
        String signed = get(detail.getJSONObject("data").getJSONObject("QIANZI").getString("path"));
        assertTrue(signed.startsWith("%PDF"));
        assertEquals(1, signed.split("% mark").length - 1);
        assertTrue(signed.contains("% mark page 1: ink, 1 strokes"));
    }

    @Test
    public void aMissingFileSaysSoAndTheFormIsStillSubmitted() throws Exception {
        as("lisi");
        WenJianActivity a = Robolectric.buildActivity(WenJianActivity.class, doc("d104", "qpdh", "03", "receiveFile")).setup().get();
        waitUntil("pages", () -> page(a, "内容查看:") != null && page(a, "文件传阅单：") != null
                && find(page(a, "文件传阅单：").getView(), MuPDFReaderView.class) != null);
        assertNotNull(text(page(a, "内容查看:").getView(), "文件不存在"));
        a.findViewById(R.id.submit).performClick();
        confirm();
        waitUntil("closed", a::isFinishing);
        assertTrue(signList("04").contains("d104"));
    }

    @Test
    public void reviewListsOpenTheFormAndSubmitTheOpinion() throws Exception {
        as("zhangsan");
        DataSharedPreferences.getInstance(app()).add_swsh(1);
        MyQianPiActivity a = Robolectric.buildActivity(MyQianPiActivity.class, new Intent().putExtra("token", token)).setup().get();
        waitUntil("lists", () -> fragment(a, MyQpListFragment.class, "flag", 1) != null
                && fragment(a, MyQpListFragment.class, "flag", 2) != null
                && rows(fragment(a, MyQpListFragment.class, "flag", 1)).getCount() == 2
                && rows(fragment(a, MyQpListFragment.class, "flag", 2)).getCount() == 1);
        assertEquals("[关于做好汛期值班工作的通知]", titles(fragment(a, MyQpListFragment.class, "flag", 2)).toString());
        MyQpListFragment todo = fragment(a, MyQpListFragment.class, "flag", 1);
        tapRow(todo, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(QianPiDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("d201", open.getStringExtra("DJID"));
        assertEquals("1", open.getStringExtra("flag"));
        assertEquals(0, DataSharedPreferences.getInstance(a).getQpSw());

        QianPiDetailActivity d = Robolectric.buildActivity(QianPiDetailActivity.class, open).setup().get();
        waitUntil("form", () -> fragment(d, WenJianBlFragment.class, null, null) != null
                && "市委办公室".equals(((TextView) fragment(d, WenJianBlFragment.class, null, null).getView().findViewById(R.id.lwdw)).getText().toString()));
        EditText opinion = fragment(d, WenJianBlFragment.class, null, null).getView().findViewById(R.id.edit_nbyj);
        assertEquals("请张主任阅示", opinion.getText().toString());
        opinion.setText("拟请各科室落实");
        d.findViewById(R.id.commit).performClick();
        confirm();
        waitUntil("closed", d::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2010, shadowOf(d).getResultCode());
        assertTrue(post("/app/zfbdocApp/yfsList.do", "refresh=true&pageNum=0", token).contains("d201"));
        assertTrue(post("/app/zfbdocApp/docInfo.do", "docId=d201&zqType=2", token).contains("拟请各科室落实"));
    }

    @Test
    public void outgoingListsOpenToSignOrToView() throws Exception {
        as("zhangsan");
        DataSharedPreferences.getInstance(app()).add_qpfw(1);
        QianPiFWListActivity a = Robolectric.buildActivity(QianPiFWListActivity.class).setup().get();
        waitUntil("lists", () -> fragment(a, MyQpListFragment.class, "flag", 3) != null
                && fragment(a, MyQpListFragment.class, "flag", 4) != null
                && rows(fragment(a, MyQpListFragment.class, "flag", 3)).getCount() == 1
                && rows(fragment(a, MyQpListFragment.class, "flag", 4)).getCount() == 1);
        tapRow(fragment(a, MyQpListFragment.class, "flag", 3), 0);
        Intent sign = shadowOf(a).getNextStartedActivity();
        assertEquals("d301", sign.getStringExtra("DJID"));
        assertEquals("03", sign.getStringExtra("STATUS"));
        assertEquals(0, DataSharedPreferences.getInstance(a).getQpFw());
        tapRow(fragment(a, MyQpListFragment.class, "flag", 4), 0);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals("d302", view.getStringExtra("DJID"));
        assertEquals("04", view.getStringExtra("STATUS"));

        WenJianActivity s = Robolectric.buildActivity(WenJianActivity.class, sign).setup().get();
        waitUntil("read", () -> {
            try {
                return post("/app/zfbSendDocApp/docList.do", "refresh=true&type=03&zqType=5&pageNum=0", token).contains("\"EXAMINE\":\"Y\"");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(View.VISIBLE, s.findViewById(R.id.submit).getVisibility());
        WenJianActivity v = Robolectric.buildActivity(WenJianActivity.class, view).setup().get();
        waitUntil("view only", () -> page(v, "文件传阅单：") != null && page(v, "文件传阅单：").getView() != null);
        assertEquals(View.GONE, v.findViewById(R.id.submit).getVisibility());
        assertEquals(View.GONE, page(v, "文件传阅单：").getView().findViewById(R.id.radiogroup).getVisibility());
    }
}
