package com.lk.zh.main.langkunzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.look_file.Const;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ServerSetting;
import com.lk.zh.main.langkunzw.viewRefrash.ILoadingLayout;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshBase;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshListView;
import com.lzy.okgo.OkGo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import standin.server.StandInServer;

/**
 * Base of the job tests: a fresh stand-in server on a free port for each test, the setting
 * langkunzw.server pointing at it, and helpers to log in and to wait for the answers that OkHttp
 * delivers on its worker threads while the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class JobTest {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // each test is a fresh start of the app: its process-wide picker state starts empty
        Const.selected.clear();
        Const.list_num_sh.clear();
        Const.PAGE_SHENHE = false;
        Const.ISCHANGE = false;
        Const.isSingleElection = false;
        EventBus.getDefault().removeAllStickyEvents();
        server = StandInServer.start(0);
        System.setProperty(ServerSetting.PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ServerSetting.PROPERTY);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in at the server as LoginActivity does and stores the user; returns the user JSON. */
    protected JSONObject login(String name, String password) throws Exception {
        JSONObject user = signIn(name, password);
        DataSharedPreferences.getInstance(app()).addUser(user.toJSONString());
        DataSharedPreferences.getInstance(app()).addDisplay(new String[]{"720", "1280"});
        return user;
    }

    /** Logs in at the server as another client would (the app's stored user stays); returns the user JSON. */
    protected JSONObject signIn(String name, String password) throws Exception {
        return JSONObject.parseObject(post("/appLogin/login.do", "loginName=" + enc(name) + "&password=" + enc(password), null))
                .getJSONObject("data");
    }

    /** A form POST straight to the stand-in server (to set up or check its state). */
    protected String post(String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            c.setRequestProperty("x-access-token", token);
        }
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** A list that the stand-in server now holds (e.g. "opinions"), read from its state. */
    protected JSONArray held(String list) throws Exception {
        Field f = StandInServer.class.getDeclaredField("state");
        f.setAccessible(true);
        Object state = f.get(server);
        Method m = state.getClass().getDeclaredMethod("list", String.class);
        m.setAccessible(true);
        return (JSONArray) m.invoke(state, list);
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Idles the main looper until the condition holds, at most 10 s. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Pulls the list down (refresh) or up (next page), as the user's drag does. */
    @SuppressWarnings("unchecked")
    protected static void pull(PullToRefreshBase<ListView> list, boolean down) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mRefreshListener");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener<ListView> l = (PullToRefreshBase.OnRefreshListener<ListView>) f.get(list);
        if (down) {
            l.onPullDownToRefresh(list);
        } else {
            l.onPullUpToRefresh(list);
        }
    }

    /** Drags the list down past its header and lets go, as the user's pull to refresh does; returns the header. */
    protected static PullToRefreshBase.LoadingLayout dragDown(PullToRefreshListView ptr) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}}) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        return (PullToRefreshBase.LoadingLayout) ptr.getChildAt(0);
    }

    /**
     * Pulls the list down while the stand-in server answers path with 404 (as from now on): the header
     * refreshes, and is back at rest once the answer is in.
     */
    protected void pullAnswered404EndsTheRefresh(PullToRefreshListView ptr, String path) throws Exception {
        unroute(path);
        PullToRefreshBase.LoadingLayout header = dragDown(ptr);
        assertEquals(ILoadingLayout.State.REFRESHING, header.getState());
        settle();
        assertEquals(ILoadingLayout.State.RESET, header.getState());
    }

    /** From now on the stand-in server answers path with 404. */
    private void unroute(String path) throws Exception {
        Field routes = StandInServer.class.getDeclaredField("routes"), state = StandInServer.class.getDeclaredField("state");
        routes.setAccessible(true);
        state.setAccessible(true);
        synchronized (state.get(server)) {
            ((Map<?, ?>) routes.get(server)).remove(path);
        }
    }

    /** A server address nobody answers at: set as langkunzw.server, every request fails as with no network. */
    protected static final String OFFLINE = "http://127.0.0.1:1";

    /**
     * Asks for the next page with the server out of reach: the footer must stop loading once the failure
     * shows; then asks again with the server back (the caller waits for the page).
     */
    protected void loadMoreFailsThenAgain(PullToRefreshListView list) {
        System.setProperty(ServerSetting.PROPERTY, OFFLINE);
        assertEquals("正在加载…", loadMore(list));
        waitUntil("the failure", () -> app().getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("加载更多", footer(list));
        System.setProperty(ServerSetting.PROPERTY, server.url());
        loadMore(list);
    }

    /** Scrolls to the end of the list, which asks for the next page; returns what the footer then says. */
    private static String loadMore(PullToRefreshListView list) {
        ListView l = list.getRefreshableView();
        for (int i = 0; i < 10 && l.getLastVisiblePosition() < l.getAdapter().getCount() - 1; i++) {
            l.scrollListBy(l.getHeight());
        }
        list.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        return footer(list);
    }

    /** What the list's footer says ("加载更多", "正在加载…"). */
    private static String footer(PullToRefreshListView list) {
        ListView l = list.getRefreshableView();
        View footer = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
        return ((TextView) ((ViewGroup) footer).getChildAt(0)).getText().toString();
    }

    /**
     * Waits until no request of the app (OkHttpUtils, OkGo) is under way and the screens have taken every answer,
     * also the answers to requests that earlier answers started.
     */
    protected static void settle() throws Exception {
        Field f = OkHttpUtils.class.getDeclaredField("mOkHttpClient");
        f.setAccessible(true);
        Dispatcher a = ((OkHttpClient) f.get(OkHttpUtils.getInstane())).dispatcher();
        Dispatcher b = OkGo.getInstance().getOkHttpClient().dispatcher();
        BooleanSupplier none = () -> a.runningCallsCount() + a.queuedCallsCount() + b.runningCallsCount() + b.queuedCallsCount() == 0;
        waitUntil("the app's requests", () -> {
            boolean answered = none.getAsBoolean();
            ShadowLooper.idleMainLooper();
            return answered && none.getAsBoolean();
        });
    }
}
