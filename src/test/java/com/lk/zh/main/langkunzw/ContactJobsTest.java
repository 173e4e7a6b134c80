/*
 * Drives the contacts tab of MainActivity, the recent-contacts screen and the search screen under
 * Robolectric. contacts() logs in and opens MainActivity on tab index 1. Each test then reads the
 * visible tree through names() and row(), which walk the RecyclerView's attached children in
 * order. card() clicks a path of rows and returns the latest dialog, which is the contact card.
 * Because names() idles the main looper first, every read reflects the tree after pending clicks
 * and layout have run.
 */
package com.lk.zh.main.langkunzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lk.zh.main.langkunzw.utils.SharedPreferenceUtils;
import com.netease.nim.uikit.business.session.activity.MessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs: 通讯录 (the tree, the contact card, recent contacts, search). */
public class ContactJobsTest extends JobTest {

    /**
     * Logs in before building the activity, then waits for the top-level 松山区 row, so every caller
     * starts from a loaded, collapsed tree.
     */
    private MainActivity contacts() throws Exception {
        login("zhangsan", "123456");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tabIndex", 1)).setup().get();
        waitUntil("the tree", () -> row(a, "松山区") != null);
        return a;
    }

    /** The names shown in the activity's tree, after a frame. */
    private static List<String> names(Activity a) {
        // Runs 20 ms of main-looper work first so that expand and collapse clicks have been laid
        // out; without it the children could still show the previous level.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        RecyclerView rv = a.findViewById(R.id.contentView);
        List<String> out = new ArrayList<>();
        // Only attached children are read, so the list holds the rows on screen in adapter order;
        // a row scrolled out of view would be missing.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View name = rv.getChildAt(i).findViewById(R.id.item_group_name);
            // Group rows carry item_group_name and leaf rows carry item_child_name; a row with
            // neither fails with a NullPointerException on getText.
            if (name == null) {
                name = rv.getChildAt(i).findViewById(R.id.item_child_name);
            }
            out.add(((TextView) name).getText().toString());
        }
        return out;
    }

    private static View row(Activity a, String name) {
        // The index in names() equals the child index because both walk getChildCount in the same
        // order. With duplicate names the first one wins, and null means no such row is on screen.
        int i = names(a).indexOf(name);
        return i < 0 ? null : ((RecyclerView) a.findViewById(R.id.contentView)).getChildAt(i);
    }

    /**
     * Each name is looked up after the previous click, so the path descends one level at a time.
     * For example, "松山区", "区委办公室", "秘书科", "李四" expands three groups and then clicks the leaf.
     * Because the tree stays expanded, a later call can start below the top level.
     */
    private static Dialog card(Activity a, String... path) {
        for (String name : path) {
            View r = row(a, name);
            assertNotNull(name, r);
            r.performClick();
        }
        // The latest dialog is the most recently created one, so the isShowing check confirms that
        // the last click actually opened a card.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void theFetchedTreeOpensLevelByLevelDownToAContactCard() throws Exception {
        MainActivity a = contacts();
        // Only the two top-level rows show at first; expanding 松山区 inserts its children between it
        // and 乡镇街道.
        assertEquals(Arrays.asList("松山区", "乡镇街道"), names(a));
        row(a, "松山区").performClick();
        assertEquals(Arrays.asList("松山区", "区委办公室", "区政府办公室", "乡镇街道"), names(a));
        row(a, "区委办公室").performClick();
        row(a, "秘书科").performClick();
        // Expanded children appear right after their parent and before the parent's next sibling,
        // which gives a depth-first order.
        assertEquals(Arrays.asList("松山区", "区委办公室", "秘书科", "张三", "李四", "综合科", "区政府办公室", "乡镇街道"), names(a));
        Dialog d = card(a, "李四");
        assertEquals("手机  13800000002", text(d, R.id.tel));
        // For this contact the card shows the mobile number in tel and keeps the ll_tel row
        // hidden.
        assertEquals(View.GONE, d.findViewById(R.id.ll_tel).getVisibility());
    }

    @Test
    public void callTextAndChatFromTheCardEachPutThePersonFirstInRecentContacts() throws Exception {
        MainActivity a = contacts();
        Dialog d = card(a, "松山区", "区委办公室", "秘书科", "李四");
        d.findViewById(R.id.bohao).performClick();
        // getNextStartedActivity hands back started intents in order, so each assertion reads the
        // intent started by the click just before it.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        d.findViewById(R.id.duanxin).performClick();
        assertEquals("smsto:13800000002", shadowOf(a).getNextStartedActivity().getDataString());
        d.dismiss();
        // The tree is still expanded after the dismiss, so 综合科, a sibling of 秘书科, is clicked
        // directly.
        d = card(a, "综合科", "王五");
        d.findViewById(R.id.zuojibohao).performClick();
        assertEquals("tel:0476-8000003", shadowOf(a).getNextStartedActivity().getDataString());
        d.dismiss();
        d = card(a, "李四");
        d.findViewById(R.id.jiaoliu).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the contact's account id as EXTRA_ACCOUNT, not the displayed
        // name.
        assertEquals("u2", chat.getStringExtra(MessageActivity.EXTRA_ACCOUNT));
        d.dismiss();

        a.findViewById(R.id.zuijin).performClick();
        Intent recent = shadowOf(a).getNextStartedActivity();
        ZuiJinActivity z = Robolectric.buildActivity(ZuiJinActivity.class, recent).setup().get();
        // Four actions were made, three for 李四 and one for 王五, yet the list holds one entry per
        // person with the latest first; 李四's chat came last.
        assertEquals(Arrays.asList("李四", "王五"), recents(z));
        ListView list = z.findViewById(R.id.zuijin_listview);
        // Position 1 is 王五. Dialing from the reopened card moves that person to the top, as the
        // second read shows.
        list.performItemClick(null, 1, 1);
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.bohao).performClick();
        again.dismiss();
        assertEquals(Arrays.asList("王五", "李四"), recents(z));
    }

    /**
     * Builds every row through the adapter with no convertView, so names are read from the data
     * even for rows that are not laid out.
     */
    private static List<String> recents(ZuiJinActivity z) {
        ShadowLooper.idleMainLooper();
        ListView list = z.findViewById(R.id.zuijin_listview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, (ViewGroup) list);
            out.add(((TextView) v.findViewById(R.id.name)).getText().toString());
        }
        return out;
    }

    @Test
    public void aRecycledRecentRowShowsNoDepartmentWhenTheContactHasNone() {
        // Two stored entries: 王五 has no ORG_NAME, while 李四 has one. The adapter shows 李四 at
        // position 0 and 王五 at position 1.
        SharedPreferenceUtils.saveToSharedPreference(app(), "zui_jin",
                "[{\"NAME\":\"王五\",\"TIME\":\"09:00\"},{\"NAME\":\"李四\",\"TIME\":\"10:00\",\"ORG_NAME\":\"秘书科\"}]");
        ListView list = Robolectric.buildActivity(ZuiJinActivity.class).setup().get().findViewById(R.id.zuijin_listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bumen).getVisibility());
        // Passing the position-0 row back as convertView checks that a recycled row whose
        // department was visible is set to GONE for a contact without ORG_NAME.
        row = list.getAdapter().getView(1, row, list);
        assertEquals("王五", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.bumen).getVisibility());
    }

    @Test
    public void searchFindsNamesAtEveryLevelAndMobileAndLandlineNumbers() throws Exception {
        MainActivity a = contacts();
        a.findViewById(R.id.search).performClick();
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        Toolbar bar = s.findViewById(R.id.toolbar);
        // The SearchView is the action view of the toolbar's backUp menu item, which is why the
        // looper is idled first so the menu is present.
        SearchView box = (SearchView) bar.getMenu().findItem(R.id.backUp).getActionView();
        // Each pair is a query and the single row expected for it. The cases cover names at three
        // tree levels, a mobile number and a full landline number.
        String[][] cases = {{"松山", "松山区"}, {"区委", "区委办公室"}, {"秘书", "秘书科"}, {"李四", "李四"},
                {"13800000006", "孙八"}, {"0476-8000003", "王五"}};
        for (String[] c : cases) {
            box.setQuery(c[0], false);
            waitUntil(c[0], () -> Arrays.asList(c[1]).equals(names(s)));
        }
        // An empty query brings back the collapsed top level.
        box.setQuery("", false);
        waitUntil("the whole tree", () -> Arrays.asList("松山区", "乡镇街道").equals(names(s)));
        // Part of a landline number still finds the contact, and the card opened from the result
        // labels the number 座机.
        box.setQuery("8000003", false);
        waitUntil("王五", () -> Arrays.asList("王五").equals(names(s)));
        card(s, "王五");
        assertEquals("座机  0476-8000003", text(ShadowDialog.getLatestDialog(), R.id.phone));
        s.finish();
    }
}
