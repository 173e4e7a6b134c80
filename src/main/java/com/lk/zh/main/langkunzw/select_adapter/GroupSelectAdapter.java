/*
 * Drives a selection tree from a JSONArray of nodes carrying NAME, ID, P_O and SUBNODE. Top-level
 * groups render as rows. Each child row is a fresh ExpandableListView with an
 * EditSelectChildAdapter over that single child node, so the screen shows three levels. In Select
 * mode, tapping a node whose P_O is "p" calls imgUoload, which toggles its ID in the static
 * selected map under the memberAccounts cap, redraws the tapped mark and passes the map to the
 * hosting activity. Because selected is static, every instance shares it, and
 * EditSelectChildAdapter reads it too.
 */
package com.lk.zh.main.langkunzw.select_adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.utils.GroupSelectListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSelectAdapter extends BaseExpandableListAdapter {

    /**
     * Top-level nodes; each needs NAME, plus P_O in Select mode and an ID when P_O is "p".
     */
    JSONArray group = new JSONArray();
    /**
     * Selection cap: -1 means no limit; otherwise imgUoload adds no new ID once the map holds this
     * many.
     */
    int memberAccounts = -1;
    /**
     * Static map from selected ID to NAME, shared across all instances and read by
     * EditSelectChildAdapter when drawing marks.
     */
    public static HashMap<String, String> selected = new HashMap<>();
    Activity activity;
    /**
     * Defaults to Info, where taps change no selection.
     */
    private Mode mode = Mode.Info;
    public GroupSelectAdapter(JSONArray group, Activity activity) {
        this.activity = activity;
        this.group = group;
    }

    public JSONArray getGroup() {
        return group;
    }

    public void setGroup(JSONArray group) {
        this.group = group;
    }

    public int getMemberAccounts() {
        return memberAccounts;
    }

    public void setMemberAccounts(int memberAccounts) {
        this.memberAccounts = memberAccounts;
    }

    public HashMap<String, String> getSelected() {
        return selected;
    }

    /**
     * Replaces the static map, so the new map takes effect for every instance at once.
     */
    public void setSelected(HashMap<String, String> selected) {
        GroupSelectAdapter.selected = selected;
    }


    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public enum Mode{
        Select,Info;
    }

    //组元素的个数
    @Override
    public int getGroupCount() {
        return group.length();
    }

    // 获取数组中指定位置子元素个数, groupPosition 组元素位置，为了获取子元素个数，你需要知道是哪个组调用了 getChildrenCount()
    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            // A node without SUBNODE logs the exception and reports no children.
            return group.getJSONObject(groupPosition).getJSONArray("SUBNODE").length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 获取组元素
    @Override
    public Object getGroup(int groupPosition) {
        try {
            return group.getJSONObject(groupPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取子元素
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        try {
            // Returns null on any lookup failure; getChildView wraps the result as the nested
            // list's only group.
            return group.getJSONObject(groupPosition).getJSONArray("SUBNODE")
                    .getJSONObject(childPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    // 获取组元素ID
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    // 获取子元素ID
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    // 获取组和子元素ID是否具备唯一性，这里设置成false 就可以了
    @Override
    public boolean hasStableIds() {
        return false;
    }

    // 获取组元素界面
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.group_select_item, null);
            holder.item_group_name = convertView.findViewById(R.id.item_group_name);
            holder.state = convertView.findViewById(R.id.state);
            holder.head = convertView.findViewById(R.id.head);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            JSONObject item = group.getJSONObject(groupPosition);
            holder.item_group_name.setText(item.getString("NAME"));
            // Only Select mode sets the icons; in Info mode head and state are left as the
            // inflated or recycled row already has them.
            switch (mode){
                case Select:
                    if ("p".equals(item.getString("P_O"))) {
                        holder.head.setImageResource(R.mipmap.head);
                        holder.state.setVisibility(View.VISIBLE);
                        if(selected.containsKey(item.getString("ID"))){
                            Glide.with(activity).load(R.mipmap.select_pas).into(holder.state);
                        }else {
                            Glide.with(activity).load(R.mipmap.select_def).into(holder.state);
                        }
                    }else{
                        holder.head.setImageResource(R.mipmap.two_zu);
                        holder.state.setVisibility(View.GONE);
                    }
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    // 获取子元素界面：每个子元素用一个嵌套的ExpandableListView展示
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is not reused: every call builds a new list and adapter, so marks are always
        // drawn from the current selected map.
        final ExpandableListView childListView = getExpandableListView();
        final JSONArray childData = new JSONArray();
        // The child node becomes the sole group of the nested list, and its SUBNODE entries become
        // that list's children.
        final JSONObject bean = (JSONObject) getChild(groupPosition,childPosition);
        childData.put(bean);
        EditSelectChildAdapter adapter = new EditSelectChildAdapter(activity, childData,groupPosition);
        childListView.setAdapter(adapter);
        childListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupIndex, int childIndex, long id) {
                try {
                    // childIndex indexes bean's SUBNODE; this lines up with the nested adapter
                    // because bean is its only group, so groupIndex is always 0.
                    JSONObject jb = bean.getJSONArray("SUBNODE").getJSONObject(childIndex);
                    switch (mode){
                        case Select:
                            String P_O = jb.getString("P_O");
                            // The mark is looked up inside the tapped row, so imgUoload redraws
                            // that view directly instead of through an adapter refresh.
                            ImageView img = view.findViewById(R.id.state);
                            if(P_O.equals("p")){
                                img.setVisibility(View.VISIBLE);
                                imgUoload(img,jb);
                            }else{
                                img.setVisibility(View.GONE);
                            }
                            break;
                        case Info:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        childListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                try {
                    // Expanded height is one row per sub-node plus one for the group row. The int
                    // cast truncates the dimension before multiplying: 3 sub-nodes at 48.6px give
                    // 48 × 4 = 192px.
                    int height = bean.getJSONArray("SUBNODE").length()+1;
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.parent_list_height) * height);

                    childListView.setLayoutParams(lp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        childListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Collapsing shrinks the list back to the single-row height set in
                // getExpandableListView.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.parent_list_height));
                childListView.setLayoutParams(lp);
            }
        });
        // A tap on the nested group row toggles the child node itself when it is a person.
        // Returning false still lets the list expand or collapse.
        childListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                try {
                    switch (mode){
                        case Select:
                            String P_O = bean.getString("P_O");
                            ImageView img = v.findViewById(R.id.state);
                            if(P_O.equals("p")){
                                img.setVisibility(View.VISIBLE);
                                imgUoload(img,bean);
                            }else{
                                img.setVisibility(View.GONE);
                            }
                            break;
                        case Info:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        return childListView;
    }

    // 子元素是否可选
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Outer child rows are not selectable; taps are handled by the nested list's own
        // listeners.
        return false;
    }

    class ViewHolder {
        private TextView item_group_name;
        private ImageView head,state;
    }

    /**
     * Removes an ID that is already selected without any check, and adds a new ID only while under
     * the cap. With memberAccounts 3 and three IDs held, a new tap shows the toast and returns
     * before the mark, map or listener change. The activity must implement GroupSelectListener.
     */
    public void imgUoload(ImageView img ,JSONObject jb) throws JSONException {
        if (!selected.containsKey(jb.getString("ID"))) {
            // The branch for 1 and the general branch reject the same case, a size at or above the
            // cap; -1 skips both.
            if(memberAccounts ==1){
                if(selected.size()>=memberAccounts){
                    Toast.makeText(activity,"当前只能选择"+memberAccounts+"人",Toast.LENGTH_SHORT).show();
                    return;
                }
            }else if(selected.size()>=memberAccounts && memberAccounts != -1){
                Toast.makeText(activity,"当前只能选择"+memberAccounts+"人",Toast.LENGTH_SHORT).show();
                return;
            }
            Glide.with(activity).load(R.mipmap.select_pas).into(img);
            // Keyed by ID, so selecting the same person from another row cannot add a duplicate.
            selected.put(jb.getString("ID"), jb.getString("NAME"));
        } else {
            Glide.with(activity).load(R.mipmap.select_def).into(img);
            selected.remove(jb.getString("ID"));
        }
        ((GroupSelectListener)activity).refrash(selected);
    }

    /**
     * Each nested list starts one row tall, with dividers and the group indicator removed;
     * onGroupExpand later grows it.
     */
    public ExpandableListView getExpandableListView(){
        ExpandableListView mExpandableListView = new ExpandableListView(activity);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.parent_list_height));
        mExpandableListView.setLayoutParams(lp);
        mExpandableListView.setDividerHeight(0);
        mExpandableListView.setChildDivider(null);
        mExpandableListView.setGroupIndicator(null);
        return mExpandableListView;
    }
}
