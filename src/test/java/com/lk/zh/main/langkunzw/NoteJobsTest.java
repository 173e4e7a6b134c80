/*
 * Drives the notes, HuaBanActivity sketch, feedback and region-directory screens under
 * Robolectric, then checks what the screens show and what the server stores. The token field is
 * shared state: notes() or a test's own login sets it, and open(), serverNotes() and addNotes()
 * all send it, so a login must come before them. Lists load in pages of 10, newest first. Where
 * one activity starts another, the test builds the second activity itself and passes its result
 * back by hand with receiveResult.
 */
package com.lk.zh.main.langkunzw;

import static com.lk.zh.main.langkunzw.SupervisionJobsTest.count;
import static com.lk.zh.main.langkunzw.SupervisionJobsTest.pull;
import static com.lk.zh.main.langkunzw.SupervisionJobsTest.settle;
import static com.lk.zh.main.langkunzw.SupervisionJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.lk.zh.main.langkunzw.myNote.MyNoteActivity;
import com.lk.zh.main.langkunzw.richtext.HuaBanActivity;
import com.lk.zh.main.langkunzw.richtext.NewActivity;
import com.lk.zh.main.langkunzw.richtext.NoteDetailActivity;
import com.lk.zh.main.langkunzw.richtext.SketchView;
import com.lk.zh.main.langkunzw.utils.ServerSetting;
import com.lk.zh.main.langkunzw.viewRefrash.ILoadingLayout;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshBase;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

/** Jobs: work notes, the drawing board, feedback and the region directory. */
public class NoteJobsTest extends JobTest {
    /**
     * Holds the token from the last login; it stays null until notes() or a test's own login call
     * sets it.
     */
    private String token;

    /**
     * Logs in as zhangsan, whose account already holds two notes, n1 and n2, as the tests that
     * wait for a count of 2 show.
     */
    private MyNoteActivity notes() throws Exception {
        token = login("zhangsan", "123456").getString("TOKEN");
        return open();
    }

    private MyNoteActivity open() {
        // setup() carries the activity to the resumed, visible state before the test touches its
        // views.
        return Robolectric.buildActivity(MyNoteActivity.class, new Intent().putExtra("token", token)).setup().get();
    }

    private static ListView list(Activity a, int id) {
        // The layout id refers to the pull-to-refresh wrapper, while the rows and the adapter live
        // on the ListView it wraps.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    private static String text(ListView lv, int row, int id) {
        // Builds a fresh row view from the adapter with no recycled view, so it can read rows that
        // are not laid out on screen.
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
    }

    private JSONArray serverNotes() throws Exception {
        // Reads page 1 of the notes from the server without going through the UI, so assertions
        // see stored state rather than the list.
        return JSONObject.parseObject(post("/app/noteApp/list.do", "pageNum=1", token)).getJSONArray("listData");
    }

    private static String picture(String name) throws Exception {
        // Copies the bundled stub PNG into the cache dir under the given name, replacing any
        // earlier copy, and returns the path a photo picker would hand back.
        File f = new File(app().getCacheDir(), name);
        try (InputStream in = NoteJobsTest.class.getResourceAsStream("/stubs/picture.png")) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f.getPath();
    }

    private static Intent picked(String... paths) {
        // Mimics the photo picker's result: the chosen paths as a string array list under the
        // picker's own key.
        return new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Arrays.asList(paths)));
    }

    private static void stroke(View v, float x0, float y0, float x1, float y1) {
        // All three events share one timestamp, and the move lands on the midpoint. For example,
        // 20,20 to 200,200 passes through 110,110, so the view records a path with a middle point.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void back(Activity a) {
        // Calls onKeyDown directly with a down event only, instead of dispatching a full down and
        // up press.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The files this process holds open. */
    private static List<String> openFiles() throws Exception {
        List<String> open = new ArrayList<>();
        // On Linux, /proc/self/fd holds one symbolic link per open descriptor, and each link
        // resolves to the opened file's path.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    open.add(Files.readSymbolicLink(fd).toString());
                } catch (IOException closedMeanwhile) {
                    // the directory's own descriptor, or one closed while listing
                }
            }
        }
        return open;
    }

    private void addNotes(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Each body is the HTML paragraph 第i条, passed through enc. The last one saved (i =
            // n-1) is listed first.
            post("/app/noteApp/save.do", "noteStr=" + enc("<p>第" + i + "条</p>"), token);
        }
    }

    @Test
    public void notesListPagesFromOneAndRefreshes() throws Exception {
        token = login("zhangsan", "123456").getString("TOKEN");
        addNotes(10);
        MyNoteActivity a = open();
        PullToRefreshListView ptr = a.findViewById(R.id.note_listview);
        ListView lv = ptr.getRefreshableView();
        // Ten saved notes plus the two already there make 12. The first page stops at 10, with the
        // newest, 第9条, on top.
        waitUntil("first page", () -> count(lv) == 10);
        assertEquals("第9条", text(lv, 0, R.id.note_content));
        // pull(ptr, false) loads the next page, which appends the two older notes. The account's
        // original oldest note ends up last, at row 11.
        pull(ptr, false);
        settle();
        assertEquals(12, count(lv));
        assertEquals("周一上午参加区委常委会，准备汇报材料。", text(lv, 11, R.id.note_content));
        // pull(ptr, true) reloads from the first page instead of appending, so the count falls
        // back to 10.
        pull(ptr, true);
        waitUntil("refreshed", () -> count(lv) == 10);
    }

    @Test
    public void openingANoteShowsItsTextAndPicture() throws Exception {
        MyNoteActivity a = notes();
        ListView lv = list(a, R.id.note_listview);
        waitUntil("notes", () -> count(lv) == 2);
        // Row 0 is the newer note, n2. Clicking it starts the detail screen with that id.
        lv.performItemClick(null, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("n2", open.getStringExtra("id"));
        NoteDetailActivity d = Robolectric.buildActivity(NoteDetailActivity.class, open).setup().get();
        ViewGroup content = d.findViewById(R.id.note_content);
        // The detail body becomes child views built from the note's HTML. There are two children
        // here, the first a TextView holding the text.
        waitUntil("content", () -> content.getChildCount() == 2);
        assertEquals("督查事项：城区道路维修进度。", ((TextView) content.getChildAt(0)).getText().toString().trim());
        assertEquals("2019-05-08 17:40", ((TextView) d.findViewById(R.id.note_time)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newNoteWithAPictureAndADrawingIsSavedAndListed() throws Exception {
        MyNoteActivity a = notes();
        ListView lv = list(a, R.id.note_listview);
        String picture = picture("p1.png");
        a.findViewById(R.id.new_note).performClick();
        Intent create = shadowOf(a).getNextStartedActivity();
        NewActivity n = Robolectric.buildActivity(NewActivity.class, create).setup().get();
        n.findViewById(R.id.note_save).performClick();
        // Saving with an empty editor is refused with a toast.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) n.findViewById(R.id.note_edit)).setText("检查防汛物资");
        n.findViewById(R.id.note_picture).performClick();
        // Feeds the picker's result straight back to the editor, as if the user had chosen the
        // copied picture.
        shadowOf(n).receiveResult(shadowOf(n).getNextStartedActivity(), Activity.RESULT_OK, picked(picture));
        n.findViewById(R.id.note_huaban).performClick();
        Intent draw = shadowOf(n).getNextStartedActivity();
        HuaBanActivity h = Robolectric.buildActivity(HuaBanActivity.class, draw).setup().get();
        stroke(h.findViewById(R.id.drawing), 20, 20, 200, 200);
        h.findViewById(R.id.sketch_save).performClick();
        waitUntil("drawing saved", h::isFinishing);
        // The saved sketch's result code and intent are handed back to the editor by hand, because
        // these activities were built separately.
        shadowOf(n).receiveResult(draw, shadowOf(h).getResultCode(), shadowOf(h).getResultIntent());
        // One picked picture plus one drawing gives two children in note_images.
        assertEquals(2, ((ViewGroup) n.findViewById(R.id.note_images)).getChildCount());
        n.findViewById(R.id.note_save).performClick();
        waitUntil("saved", n::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(n).getResultCode());
        // Checks through /proc that saving released the picture file. getCanonicalPath gives the
        // resolved form that the descriptor links point to.
        assertFalse("the picture stays open", openFiles().contains(new File(picture).getCanonicalPath()));

        String html = serverNotes().getJSONObject(0).getString("CONTENT");
        assertTrue(html, html.startsWith("<p>检查防汛物资</p>"));
        // Counts occurrences of /upload/. split yields one piece more than there are separators:
        // "a/upload/x/upload/y" gives 3 pieces, so 2 uploaded images.
        assertEquals(html, 2, html.split("/upload/").length - 1);
        // Hands the editor's OK back to the list, which then shows 3 notes with the new one first.
        shadowOf(a).receiveResult(create, Activity.RESULT_OK, null);
        waitUntil("listed", () -> count(lv) == 3 && text(lv, 0, R.id.note_content).equals("检查防汛物资"));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheNote() throws Exception {
        MyNoteActivity a = notes();
        ListView lv = list(a, R.id.note_listview);
        waitUntil("notes", () -> count(lv) == 2);
        // Long-pressing row 0 opens the dialog. Pressing delbtn leaves both notes on the server.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delbtn).performClick();
        settle();
        assertEquals(2, serverNotes().size());
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        // Pressing qurtn in the same dialog removes row 0, n2, leaving only n1 on the server and
        // in the list.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.qurtn).performClick();
        waitUntil("deleted", () -> count(lv) == 1);
        assertEquals("n1", serverNotes().getJSONObject(0).getString("ID"));
        assertEquals(1, serverNotes().size());
    }

    @Test
    public void changesAfterPagingReloadFromTheFirstPage() throws Exception {
        token = login("zhangsan", "123456").getString("TOKEN");
        addNotes(10);
        PullToRefreshListView ptr = open().findViewById(R.id.note_listview);
        ListView lv = ptr.getRefreshableView();
        waitUntil("first page", () -> count(lv) == 10);
        pull(ptr, false);
        waitUntil("second page", () -> count(lv) == 12);
        // Deleting after the second page has loaded reloads from page 1. Eleven notes remain, the
        // first page holds 10, and 第8条 is now the newest.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.qurtn).performClick();
        settle();
        settle();
        assertEquals(10, count(lv));
        assertEquals("第8条", text(lv, 0, R.id.note_content));
    }

    @Test
    public void aFailedListRequestSaysSoAndEndsThePull() throws Exception {
        PullToRefreshListView ptr = notes().findViewById(R.id.note_listview);
        waitUntil("notes", () -> count(ptr.getRefreshableView()) == 2);
        // Pointing ServerSetting at OFFLINE makes the following requests fail.
        System.setProperty(ServerSetting.PROPERTY, OFFLINE);
        // The dragged header enters REFRESHING at once and returns to RESET after the error toast,
        // while the two rows already shown stay.
        PullToRefreshBase.LoadingLayout header = dragDown(ptr);
        assertEquals(ILoadingLayout.State.REFRESHING, header.getState());
        waitUntil("the error", () -> app().getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ILoadingLayout.State.RESET, header.getState());
        assertEquals(2, count(ptr.getRefreshableView()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backAfterDrawingSavesFirstAndHandsTheDrawingBack() throws Exception {
        login("zhangsan", "123456");
        List<Runnable> saves = new ArrayList<>();
        // Queues AsyncTask work in saves instead of running it, so the test can see whether the
        // activity finishes before the save runs.
        ShadowPausedAsyncTask.overrideExecutor(saves::add);
        HuaBanActivity h = Robolectric.buildActivity(HuaBanActivity.class).setup().get();
        stroke(h.findViewById(R.id.drawing), 20, 20, 200, 200);
        // A full back press (down then up) after drawing must not finish the activity yet. It must
        // queue exactly one save task.
        h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(h.isFinishing());
        assertEquals(1, saves.size());
        // Running the held save lets the activity finish with RESULT_OK and a Uri under
        // extra_result_selection that points at a non-empty file.
        saves.get(0).run();
        waitUntil("saved", h::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(h).getResultCode());
        Uri uri = (Uri) shadowOf(h).getResultIntent().getParcelableArrayListExtra("extra_result_selection").get(0);
        assertTrue(new File(uri.getPath()).length() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawingBoardDrawsUndoesErasesAndSavesAPng() throws Exception {
        login("zhangsan", "123456");
        HuaBanActivity h = Robolectric.buildActivity(HuaBanActivity.class).setup().get();
        SketchView sketch = h.findViewById(R.id.drawing);
        View undo = h.findViewById(R.id.sketch_undo), redo = h.findViewById(R.id.sketch_redo);
        // Saving an empty sketch is refused with a toast.
        h.findViewById(R.id.sketch_save).performClick();
        assertEquals("你还没有画图", ShadowToast.getTextOfLatestToast());

        h.findViewById(R.id.sketch_stroke).performClick();
        // The stroke button opens a popup. Its colour picker listener and seek bar are driven
        // directly to set red and a progress of 20.
        ViewGroup popup = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        ((ColorPicker) popup.findViewById(R.id.stroke_color_picker)).getOnColorChangedListener().onColorChanged(Color.RED);
        ((SeekBar) popup.findViewById(R.id.stroke_seekbar)).setProgress(20);
        assertEquals(Color.RED, sketch.getStrokeColor());
        stroke(sketch, 20, 20, 300, 300);
        stroke(sketch, 300, 20, 20, 300);
        // After two strokes, undo is fully opaque. Undoing both leaves nothing to undo, so it dims
        // to 0.4, and one redo brings back one path.
        assertEquals(1f, undo.getAlpha(), 0);
        undo.performClick();
        undo.performClick();
        assertEquals(0.4f, undo.getAlpha(), 0);
        redo.performClick();
        assertEquals(1, sketch.getPaths().size());
        h.findViewById(R.id.sketch_eraser).performClick();
        assertEquals(1, sketch.getMode());
        stroke(sketch, 20, 20, 40, 40);
        // Clearing takes effect only through the MaterialDialog's positive button, after which no
        // paths remain.
        h.findViewById(R.id.sketch_erase).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, sketch.getPaths().size());

        // The stroke tool keeps the red colour. The line at x=100 from y=100 to 300 covers pixel
        // (100,200), while (200,200) stays white.
        h.findViewById(R.id.sketch_stroke).performClick();
        stroke(sketch, 100, 100, 100, 300);
        h.findViewById(R.id.sketch_save).performClick();
        waitUntil("saved", h::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(h).getResultCode());
        Uri uri = (Uri) shadowOf(h).getResultIntent().getParcelableArrayListExtra("extra_result_selection").get(0);
        byte[] data = Files.readAllBytes(new File(uri.getPath()).toPath());
        // Bytes 1 to 3 of every PNG file are the ASCII letters PNG, following the 0x89 lead byte.
        assertEquals("PNG", new String(data, 1, 3, StandardCharsets.US_ASCII));
        Bitmap png = BitmapFactory.decodeByteArray(data, 0, data.length);
        // The saved bitmap has the view's width, so the view coordinates used in the strokes map
        // directly onto pixels.
        assertEquals(sketch.getWidth(), png.getWidth());
        assertEquals(Color.RED, png.getPixel(100, 200));
        assertEquals(Color.WHITE, png.getPixel(200, 200));
    }

    @Test
    public void feedbackListPagesAndRefreshes() throws Exception {
        token = login("zhangsan", "123456").getString("TOKEN");
        for (int i = 0; i < 10; i++) {
            // Ten opinions are added for zhangsan. With the one already held, the list has 11: the
            // first page shows 10, and row 10 is the older existing entry.
            post("/app/opinion/updateOpinion.do", "OPINION=" + enc("意见" + i) + "&TELPHONE=13800000001", token);
        }
        YjfkListActivity a = Robolectric.buildActivity(YjfkListActivity.class, new Intent().putExtra("token", token)).setup().get();
        PullToRefreshListView ptr = a.findViewById(R.id.listview);
        ListView lv = ptr.getRefreshableView();
        waitUntil("first page", () -> count(lv) == 10);
        pull(ptr, false);
        waitUntil("second page", () -> count(lv) == 11);
        assertEquals("希望通讯录支持按拼音搜索。", text(lv, 10, R.id.fankuicontent));
        // A refresh reloads page 1 only, so the count drops back to 10.
        pull(ptr, true);
        waitUntil("refreshed", () -> count(lv) == 10);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void feedbackChecksThePhoneAndTextThenSendsWithPhotos() throws Exception {
        // lisi starts with no feedback, so the list is empty once loading settles.
        token = login("lisi", "123456").getString("TOKEN");
        YjfkListActivity a = Robolectric.buildActivity(YjfkListActivity.class, new Intent().putExtra("token", token)).setup().get();
        ListView lv = list(a, R.id.listview);
        settle();
        assertEquals(0, count(lv));
        a.findViewById(R.id.add_yijian).performClick();
        Intent write = shadowOf(a).getNextStartedActivity();
        YjfkActivity y = Robolectric.buildActivity(YjfkActivity.class, write).setup().get();
        EditText tel = y.findViewById(R.id.tel), context = y.findViewById(R.id.context);
        // A 7-digit number is refused with an error on the field. After an 11-digit number is
        // entered, content of a single space is refused in turn.
        tel.setText("1380000");
        context.setText("希望增加夜间模式");
        y.findViewById(R.id.submit).performClick();
        assertEquals("请输入正确的电话号码", tel.getError().toString());
        tel.setText("13800000002");
        context.setText(" ");
        y.findViewById(R.id.submit).performClick();
        assertEquals("请输入内容", context.getError().toString());
        RecyclerView photos = y.findViewById(R.id.recycler_view);
        // Tapping cell 0 of the photo grid opens the picker, and the three picked copies fill the
        // adapter with 3 items.
        tap(photos, 0);
        shadowOf(y).receiveResult(shadowOf(y).getNextStartedActivity(), Activity.RESULT_OK,
                picked(picture("a.png"), picture("b.png"), picture("c.png")));
        assertEquals(3, photos.getAdapter().getItemCount());
        context.setText("希望增加夜间模式");
        y.findViewById(R.id.submit).performClick();
        waitUntil("sent", y::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // held("opinions") exposes what the server stored. The last entry is the one just sent,
        // and each of its picture paths must download non-empty from the server.
        JSONArray opinions = held("opinions");
        JSONArray sent = opinions.getJSONObject(opinions.size() - 1).getJSONArray("pictures");
        assertEquals(3, sent.size());
        for (Object path : sent) {
            try (InputStream in = new URL(server.url() + "/" + path).openStream()) {
                assertTrue(in.readAllBytes().length > 0);
            }
        }
        // Result code 109 from the writing screen makes the list reload and show the new entry.
        shadowOf(a).receiveResult(write, 109, null);
        waitUntil("listed", () -> count(lv) == 1 && text(lv, 0, R.id.fankuicontent).equals("希望增加夜间模式"));
    }

    @Test
    public void regionDirectoryDrillsInOpensALeafAndGoesBackOneLevelAtATime() throws Exception {
        token = login("zhangsan", "123456").getString("TOKEN");
        HsGkActivity a = Robolectric.buildActivity(HsGkActivity.class, new Intent().putExtra("token", token)).setup().get();
        ListView lv = a.findViewById(R.id.listview);
        waitUntil("top level", () -> lv.getAdapter().getCount() == 3);
        assertEquals("区情概况", text(lv, 0, R.id.hsgk_name));
        // Clicking an entry that has children replaces the list in place: there are still 3 items,
        // and no activity starts.
        lv.performItemClick(null, 0, 0);
        assertEquals(3, lv.getAdapter().getCount());
        assertNull(shadowOf(a).getNextStartedActivity());
        lv.performItemClick(null, 2, 2);
        assertEquals("人口", text(lv, 0, R.id.hsgk_name));
        // 人口 has no children, so clicking it starts WebActivity with mlid 131. WebActivity shows
        // the title and loads the detail URL with the token in the x-access-token header.
        lv.performItemClick(null, 0, 0);
        Intent leaf = shadowOf(a).getNextStartedActivity();
        assertEquals("131", leaf.getStringExtra("mlid"));
        WebActivity w = Robolectric.buildActivity(WebActivity.class, leaf).setup().get();
        assertEquals("人口", ((TextView) w.findViewById(R.id.maintitle)).getText().toString());
        WebView wv = w.findViewById(R.id.webView);
        assertEquals(server.url() + "/app/appHsgk/getHsgkDetail?mlid=131", shadowOf(wv).getLastLoadedUrl());
        assertEquals(token, shadowOf(wv).getLastAdditionalHttpHeaders().get("x-access-token"));

        // Home goes up one level, back to the level whose first entry is 历史沿革.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals("历史沿革", text(lv, 0, R.id.hsgk_name));
        lv.performItemClick(null, 2, 2);
        // Each back press also climbs one level, from 人口's level to 历史沿革's, then to the top. Only
        // a back press at the top finishes the activity.
        back(a);
        assertEquals("历史沿革", text(lv, 0, R.id.hsgk_name));
        back(a);
        assertEquals("区情概况", text(lv, 0, R.id.hsgk_name));
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }
}
