/*
 * Robolectric tests that drive the contact-group screens and the people pickers against the server
 * that JobTest starts. Each test logs in, stores the contact list, builds activities, taps rows by
 * their visible text, and checks what the screens show, what they return and what the server then
 * holds. A started screen is taken from the caller's shadow and built with that intent. Its result
 * goes back through receiveResult, so build, finish and receiveResult follow the order of a real
 * back stack. The static helpers are shared with other job tests.
 */
package com.lk.zh.main.langkunzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.look_file.Const;
import com.lk.zh.main.langkunzw.model.SerMap;
import com.lk.zh.main.langkunzw.select_group.JianBaoSelectActivity;
import com.lk.zh.main.langkunzw.select_group.ShenHeSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Jobs: contact groups (QunZu*, SaveActivity, EditActivity) and the people pickers. */
public class GroupJobsTest extends JobTest {
    /**
     * Login token from the setup method, sent as x-access-token by the direct server posts in
     * serverMembers and in the group-count check.
     */
    private String token;

    /**
     * JUnit runs JobTest's startServer before this, so the login reaches a fresh server. The
     * contact list is then stored with addData3 before any activity is built.
     */
    @Before
    public void loggedInWithContacts() throws Exception {
        token = login("zhangsan", "123456").getString("TOKEN");
        DataSharedPreferences.getInstance(app()).addData3(post("/app/appcontacts/getAllContacts.do?orgTyped=true", "", token));
    }

    // ---- helpers (ChatJobsTest uses them too)

    static void layout(Activity a) {
        // Measures and lays out the window at exactly 720x1280 px. A RecyclerView creates its rows
        // only during layout, so find sees no rows of a tree before this has run.
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 720, 1280);
    }

    /**
     * Depth-first search in child order that returns the first shown TextView whose text equals
     * the argument exactly, or null. If two rows show the same text, the earlier one in the tree
     * wins.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Taps the row (of a tree, list or grid) inside the container that shows this text. */
    static void tap(Activity a, View in, String text) {
        // Lays out first so rows that appeared after an earlier tap exist and positions are
        // current.
        layout(a);
        View v = find(in, text);
        assertNotNull("no row " + text, v);
        ViewParent p = v.getParent();
        // Climbs from the matched text to the direct child of the nearest AdapterView or
        // RecyclerView, so v ends as the whole row. The text must sit inside one of the two.
        while (!(p instanceof AdapterView) && !(p instanceof RecyclerView)) {
            v = (View) p;
            p = p.getParent();
        }
        if (p instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) p;
            // Position and id come from the list itself, so the OnItemClickListener gets the same
            // arguments as a user's tap.
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            // RecyclerView has no item-click call, so the row's own click listener is fired
            // instead.
            v.performClick();
        }
        // Runs the work the click posted before the next tap. tapAll relies on this: tapping a
        // tree node expands it, and only then do its children show for the next text.
        ShadowLooper.idleMainLooper();
    }

    static void tapAll(Activity a, View in, String... texts) {
        for (String t : texts) {
            tap(a, in, t);
        }
    }

    /** The text of one view of each row, as the adapter draws it. */
    static List<String> rows(AdapterView<?> list, int textId) {
        // Builds each row afresh with getView(i, null, list) instead of reading on-screen
        // children. It therefore covers rows scrolled out of view and needs no layout.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            out.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return out;
    }

    static Set<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    static Set<String> chips(Activity a) {
        // Names shown in the grid of picked people, as a set so that order does not matter.
        return new HashSet<>(rows((GridView) a.findViewById(R.id.gridview), R.id.name));
    }

    private static void search(Activity a, String text) {
        // The SearchView is the action view of the toolbar's backUp item. setIconified(false)
        // opens it, and setQuery with submit false only changes the text and sends no submit.
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        SearchView sv = (SearchView) toolbar.getMenu().findItem(R.id.backUp).getActionView();
        sv.setIconified(false);
        sv.setQuery(text, false);
    }

    private QunZuActivity groups(int count) {
        // Groups arrive from the server asynchronously, so this waits until the list has exactly
        // count rows.
        QunZuActivity a = Robolectric.buildActivity(QunZuActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        waitUntil("groups", () -> list.getAdapter().getCount() == count);
        return a;
    }

    /**
     * Asks the server directly for a group's contacts and collects each listData entry's NAME in
     * the server's order. Callers compare the names as sets.
     */
    private List<String> serverMembers(String groupId) throws Exception {
        List<String> out = new ArrayList<>();
        for (Object o : JSONObject.parseObject(post("/app/appgroup/getCompactGroupContacts.do?APPGROUP_ID=" + groupId, "", token))
                .getJSONArray("listData")) {
            out.add(((JSONObject) o).getString("NAME"));
        }
        return out;
    }

    // ---- groups

    @Test
    public void listsMyGroupsAndOpensOneWithItsMembers() {
        // The server starts with two groups for this user, listed in this order.
        QunZuActivity a = groups(2);
        ListView list = a.findViewById(R.id.listview);
        assertEquals(Arrays.asList("办公室群", "督查组"), rows(list, R.id.group_name));
        tap(a, list, "办公室群");
        // Building from the intent the tap started hands the detail screen the tapped group.
        QunZuXiangXIActivity x = Robolectric.buildActivity(QunZuXiangXIActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView members = x.findViewById(R.id.listview);
        waitUntil("members", () -> members.getAdapter().getCount() == 2);
        assertEquals("办公室群", ((TextView) x.findViewById(R.id.maintitle)).getText().toString());
        assertEquals(Arrays.asList("李四", "王五"), rows(members, R.id.member_name));
    }

    @Test
    public void createsAGroupOfPeopleTickedInTheTreeOrFoundBySearch() throws Exception {
        QunZuActivity a = groups(2);
        a.findViewById(R.id.add_album).performClick();
        Intent create = shadowOf(a).getNextStartedActivity();
        SaveActivity s = Robolectric.buildActivity(SaveActivity.class, create).setup().get();
        RecyclerView tree = s.findViewById(R.id.rv_content);
        // Expands district, office and section, then ticks two people, who appear as chips.
        tapAll(s, tree, "松山区", "区委办公室", "秘书科", "李四", "张三");
        assertEquals(set("李四", "张三"), chips(s));
        // Tapping a chip in the grid unpicks that person.
        tap(s, s.findViewById(R.id.gridview), "张三");
        assertEquals(set("李四"), chips(s));
        // The search replaces the tree with matches for 赵. The wait lays out each round until 赵六
        // shows and the non-matching 李四 is gone.
        search(s, "赵");
        waitUntil("search", () -> {
            layout(s);
            return find(tree, "赵六") != null && find(tree, "李四") == null;
        });
        tap(s, tree, "赵六");
        // Picks made before the search survive it: 李四 is still a chip.
        assertEquals(set("李四", "赵六"), chips(s));
        ((EditText) s.findViewById(R.id.name)).setText("新群");
        shadowOf(s).clickMenuItem(R.id.xuanze);
        // Saving goes to the server asynchronously, and the screen finishes only once the answer
        // is in.
        waitUntil("saved", s::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // Hands the result back so the group list reloads.
        shadowOf(a).receiveResult(create, shadowOf(s).getResultCode(), null);
        ListView list = a.findViewById(R.id.listview);
        waitUntil("new group listed", () -> rows(list, R.id.group_name).contains("新群"));
        // The new group is the third row, after the two seeded ones. The adapter's items are
        // org.json objects, not fastjson ones.
        String id = ((org.json.JSONObject) list.getAdapter().getItem(2)).getString("APPGROUP_ID");
        assertEquals(set("李四", "赵六"), new HashSet<>(serverMembers(id)));
    }

    @Test
    public void savingWithoutANameOrWithoutMembersSaysSo() {
        // Built with no intent, because validation runs before any request.
        SaveActivity s = Robolectric.buildActivity(SaveActivity.class).setup().get();
        EditText name = s.findViewById(R.id.name);
        // With an empty name, the error is set on the field.
        shadowOf(s).clickMenuItem(R.id.xuanze);
        assertEquals("请输入群组名称", String.valueOf(name.getError()));
        name.setText("空群");
        // With a name but no members, a toast says so and the screen stays open.
        shadowOf(s).clickMenuItem(R.id.xuanze);
        assertEquals("请选择群成员", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
    }

    @Test
    public void editsAGroupAndTheListShowsTheChange() throws Exception {
        QunZuActivity a = groups(2);
        ListView list = a.findViewById(R.id.listview);
        tap(a, list, "办公室群");
        Intent open = shadowOf(a).getNextStartedActivity();
        QunZuXiangXIActivity x = Robolectric.buildActivity(QunZuXiangXIActivity.class, open).setup().get();
        waitUntil("members", () -> ((ListView) x.findViewById(R.id.listview)).getAdapter().getCount() == 2);
        // bianji opens EditActivity with the shown group and its members.
        x.findViewById(R.id.bianji).performClick();
        Intent edit = shadowOf(x).getNextStartedActivity();
        EditActivity e = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        EditText name = e.findViewById(R.id.name);
        assertEquals("办公室群", name.getText().toString());
        assertEquals(set("李四", "王五"), chips(e));
        // The edit screen's tree is contentView rather than rv_content; 王五 is removed by his chip
        // and 赵六 is added from another branch.
        tap(e, e.findViewById(R.id.gridview), "王五");
        tapAll(e, e.findViewById(R.id.contentView), "松山区", "区政府办公室", "督查室", "赵六");
        assertEquals(set("李四", "赵六"), chips(e));
        name.setText("办公室");
        shadowOf(e).clickMenuItem(R.id.xuanze);
        waitUntil("saved", e::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Results travel back one screen at a time. The edit result makes the detail screen finish
        // itself, then the detail result makes the list reload with the new name in the same
        // place.
        shadowOf(x).receiveResult(edit, shadowOf(e).getResultCode(), null);
        assertTrue(x.isFinishing());
        shadowOf(a).receiveResult(open, shadowOf(x).getResultCode(), null);
        waitUntil("renamed", () -> rows(list, R.id.group_name).equals(Arrays.asList("办公室", "督查组")));
        // g1 is the server's id for the group that was 办公室群.
        assertEquals(set("李四", "赵六"), new HashSet<>(serverMembers("g1")));
    }

    @Test
    public void creatingAndEditingKeepThePicksWhileTheScreenIsCovered() throws Exception {
        ActivityController<SaveActivity> create = Robolectric.buildActivity(SaveActivity.class).setup();
        SaveActivity s = create.get();
        tapAll(s, s.findViewById(R.id.rv_content), "松山区", "区委办公室", "秘书科", "李四", "张三");
        // Pause, stop, restart and resume act as another screen covering this one and going away,
        // without recreating it. The picks must survive.
        create.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(set("李四", "张三"), chips(s));
        ((EditText) s.findViewById(R.id.name)).setText("新群");
        shadowOf(s).clickMenuItem(R.id.xuanze);
        waitUntil("created", s::isFinishing);
        create.pause().stop().destroy();

        // Builds EditActivity directly from the extras a detail screen passes: the group JSON
        // under qunzu and the members JSON under listData.
        Intent open = new Intent(app(), EditActivity.class).putExtra("qunzu", "{\"APPGROUP_ID\":\"g1\",\"GROUP_NAME\":\"办公室群\"}")
                .putExtra("listData", "[{\"CONTACTS_ID\":\"u2\",\"NAME\":\"李四\"},{\"CONTACTS_ID\":\"u3\",\"NAME\":\"王五\"}]");
        ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class, open).setup();
        EditActivity e = edit.get();
        assertEquals(set("李四", "王五"), chips(e));
        edit.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(set("李四", "王五"), chips(e));
        // Saving unchanged picks must leave the server's members as they were.
        shadowOf(e).clickMenuItem(R.id.xuanze);
        waitUntil("saved", e::isFinishing);
        assertEquals(set("李四", "王五"), new HashSet<>(serverMembers("g1")));
    }

    /** Long-presses a group, picks 删除 and answers the dialog with the button. */
    private static void delete(QunZuActivity a, ListView list, int row, int button) {
        // Layout is needed so getChildAt(row) returns the row view; the long-click listener is
        // then called directly with position and id both set to row.
        layout(a);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("删除", menu.getMenu().findItem(R.id.publics).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.publics));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // button is delbtn or qurtn, and either one closes the dialog.
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deletesAGroupOnlyAfterConfirming() throws Exception {
        QunZuActivity a = groups(2);
        ListView list = a.findViewById(R.id.listview);
        // delbtn leaves the group in place. The next call, with qurtn, deletes row 1, so only the
        // first group remains.
        delete(a, list, 1, R.id.delbtn);
        delete(a, list, 1, R.id.qurtn);
        waitUntil("deleted", () -> rows(list, R.id.group_name).equals(Arrays.asList("办公室群")));
        // The server also holds just one group.
        assertEquals(1, JSONObject.parseObject(post("/app/appgroup/getGroups.do", "", token)).getJSONArray("listData").size());
        delete(a, list, 0, R.id.qurtn);
        // With no group left, the empty view zanwu shows and the list is hidden.
        waitUntil("none left", () -> a.findViewById(R.id.zanwu).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    // ---- pickers

    @Test
    public void reviewerPickerKeepsToTheServersLimitAndReturnsThePicks() {
        AddJianBaoActivity r = Robolectric.buildActivity(AddJianBaoActivity.class).setup().get();
        // AddJianBaoActivity loads the reviewer limit into Const.list_num_sh. JobTest clears that
        // list before each test, so it is empty until the answer arrives.
        waitUntil("limit", () -> !Const.list_num_sh.isEmpty());
        r.findViewById(R.id.examine_list).performClick();
        Intent pick = shadowOf(r).getNextStartedActivity();
        ShenHeSelectActivity p = Robolectric.buildActivity(ShenHeSelectActivity.class, pick).setup().get();
        // In reviewer mode the picker hides the button that imports a group.
        assertEquals(View.GONE, p.findViewById(R.id.select_qunzu).getVisibility());
        // The third person, 王五, is refused because the limit here is two; only the first two stay
        // picked.
        tapAll(p, p.findViewById(R.id.rv_content), "松山区", "区委办公室", "秘书科", "张三", "李四", "综合科", "王五");
        assertEquals("审核人员不能超过2位", ShadowToast.getTextOfLatestToast());
        assertEquals(set("张三", "李四"), chips(p));
        shadowOf(p).clickMenuItem(R.id.xuanze);
        // Result code 303 carries the picked ids both as the JSON list and as the comma-joined ID,
        // e.g. "u1,u2" in either order.
        assertEquals(303, shadowOf(p).getResultCode());
        Intent result = shadowOf(p).getResultIntent();
        assertEquals(set("u1", "u2"), new HashSet<>(result.getStringArrayListExtra("JSON")));
        assertEquals(set("u1", "u2"), set(result.getStringExtra("ID").split(",")));
        shadowOf(r).receiveResult(pick, 303, result);
        assertEquals(set("张三", "李四"), new HashSet<>(rows((GridView) r.findViewById(R.id.examine), R.id.name)));
    }

    @Test
    public void recipientPickerImportsTheMembersOfAGroup() {
        Intent pick = new Intent(app(), ShenHeSelectActivity.class).putExtra("title", "选择呈送人员");
        ActivityController<ShenHeSelectActivity> picker = Robolectric.buildActivity(ShenHeSelectActivity.class, pick).setup();
        ShenHeSelectActivity p = picker.get();
        assertEquals("已选择呈送人员", ((TextView) p.findViewById(R.id.select_title)).getText().toString());
        tapAll(p, p.findViewById(R.id.rv_content), "松山区", "区委办公室", "秘书科", "李四", "综合科", "王五");
        // select_qunzu opens the group chooser, and the picker is paused and stopped as it would
        // be while covered.
        p.findViewById(R.id.select_qunzu).performClick();
        picker.pause().stop();
        Intent choose = shadowOf(p).getNextStartedActivity();
        QunZuSelectActivity g = Robolectric.buildActivity(QunZuSelectActivity.class, choose).setup().get();
        ListView list = g.findViewById(R.id.listview);
        waitUntil("groups", () -> list.getAdapter().getCount() == 2);
        tap(g, list, "督查组");
        waitUntil("picked", g::isFinishing);
        // Restart, then the result, then resume: the order in which Android delivers
        // onActivityResult before onResume.
        picker.restart();
        shadowOf(p).receiveResult(choose, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        picker.resume();
        ShadowLooper.idleMainLooper();
        // The chosen group's members join the hand-picked 李四 and 王五.
        assertEquals(set("李四", "王五", "赵六", "钱七"), chips(p));
        shadowOf(p).clickMenuItem(R.id.xuanze);
        assertEquals(303, shadowOf(p).getResultCode());
        assertEquals(set("u2", "u3", "u4", "u5"), new HashSet<>(shadowOf(p).getResultIntent().getStringArrayListExtra("JSON")));
    }

    @Test
    public void contactPickerHonoursItsLimitAndThePreselection() {
        // memberAccounts caps the picks, here at one person.
        Intent one = new Intent(app(), JianBaoSelectActivity.class).putExtra("memberAccounts", 1).putExtra("title", "选择召集人");
        JianBaoSelectActivity c = Robolectric.buildActivity(JianBaoSelectActivity.class, one).setup().get();
        View tree = c.findViewById(R.id.tree_view_simple);
        // This tree is tree_view_simple and starts at 区委办公室; 张三, the second pick, is refused with
        // a toast.
        tapAll(c, tree, "区委办公室", "秘书科", "李四", "张三");
        assertEquals("当前只能选择1人", ShadowToast.getTextOfLatestToast());
        assertEquals(set("李四"), chips(c));

        // Preselected people go in a SerMap under the Bundle key KEY, mapping id to name.
        SerMap chosen = new SerMap();
        chosen.setMap(new HashMap<>(java.util.Collections.singletonMap("u3", "王五")));
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY", chosen);
        Intent many = new Intent(app(), JianBaoSelectActivity.class).putExtra("memberAccounts", 200).putExtra("title", "选择联系人").putExtras(bundle);
        JianBaoSelectActivity m = Robolectric.buildActivity(JianBaoSelectActivity.class, many).setup().get();
        assertEquals(set("王五"), chips(m));
        tapAll(m, m.findViewById(R.id.tree_view_simple), "区委办公室", "秘书科", "李四");
        shadowOf(m).clickMenuItem(R.id.xuanze);
        // This picker answers with code 300, not ShenHeSelectActivity's 303.
        assertEquals(300, shadowOf(m).getResultCode());
        Intent result = shadowOf(m).getResultIntent();
        // Order matters here. Preselected u3 comes first, then the new pick u2, in ID, in
        // GRIDNAME's [id, name] pairs and in the JSON list alike.
        assertEquals("u3,u2", result.getStringExtra("ID"));
        assertEquals("[[\"u3\",\"王五\"],[\"u2\",\"李四\"]]", JSON.parse(result.getStringExtra("GRIDNAME")).toString());
        assertEquals(Arrays.asList("u3", "u2"), result.getStringArrayListExtra("JSON"));
    }
}
