/*
 * Backs a nested expandable list built from a JSONArray of nodes, each with NAME, ID, P_O and an
 * optional SUBNODE array. Group rows show a person icon with a selection mark when P_O is "p", and
 * a group icon with no mark otherwise. Child rows always show a selection mark. Every mark is read
 * from the static GroupSelectAdapter.selected map, so the selection held by that class decides
 * each row's state here. JSON lookup failures give zero counts, null items, or rows that keep only
 * what was set before the error.
 */
package com.lk.zh.main.langkunzw.select_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lk.zh.main.langkunzw.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子节点适配器
 */

public class EditSelectChildAdapter extends BaseExpandableListAdapter {
    /**
     * Outer-list group position supplied when GroupSelectAdapter builds this adapter.
     */
    int mPosition;
    private Context mContext;
    /**
     * GroupSelectAdapter passes a one-element array holding a single child node, so this list
     * normally has exactly one group.
     */
    private JSONArray mDatas;

    public EditSelectChildAdapter(Context context, JSONArray datas,int position) {
        this.mContext = context;
        this.mDatas = datas;
        this.mPosition = position;
    }

    //组元素的个数
    @Override
    public int getGroupCount() {

        // A null array is treated as having no groups.
        return mDatas != null ? mDatas.length() : 0;
    }

    // 获取数组中指定位置子元素个数, groupPosition 组元素位置，为了获取子元素个数，你需要知道是哪个组调用了 getChildrenCount()
    @Override
    public int getChildrenCount(int groupPosition) {
        try {

            // Any exception, such as a missing SUBNODE key or a bad index, falls through to zero
            // children.
            return mDatas.getJSONObject(groupPosition).getJSONArray("SUBNODE").length();
        } catch (Exception e) {

        }
        return 0;
    }

    // 获取组元素
    @Override
    public Object getGroup(int parentPosition) {
        try {
            return mDatas.getJSONObject(parentPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    // 获取子元素
    @Override
    public Object getChild(int parentPosition, int childPosition) {
        try {
            JSONArray jsonArray = mDatas.getJSONObject(parentPosition).getJSONArray("SUBNODE");
            // Returns the raw element, which need not be a JSONObject; any failure, including an
            // out-of-range index, gives null.
            return jsonArray.get(childPosition);
        } catch (Exception e) {
            return null;
        }
    }

    // 获取组元素ID
    @Override
    public long getGroupId(int parentPosition) {
        return parentPosition;
    }

    // 获取子元素ID
    @Override
    public long getChildId(int parentPosition, int childPosition) {
        return childPosition;
    }

    // 获取组和子元素ID是否具备唯一性，这里设置成false 就可以了
    @Override
    public boolean hasStableIds() {
        return false;
    }

    // 获取组元素界面
    @Override
    public View getGroupView(final int parentPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent; keeping the holder in the tag lets recycled rows skip
            // findViewById.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.expandable_child_item, null);
            holder = new ViewHolder();
            holder.item_child_name = convertView.findViewById(R.id.item_child_name);
            holder.head = convertView.findViewById(R.id.head);
            holder.state = convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            JSONObject jb = mDatas.getJSONObject(parentPosition);
            holder.item_child_name.setText(jb.getString("NAME"));
            // Only a node whose P_O is exactly "p" shows a mark, and the mark reflects whether its
            // ID is a key in the shared selected map.
            if ("p".equals(jb.getString("P_O"))) {
                holder.head.setImageResource(R.mipmap.head);
                holder.state.setVisibility(View.VISIBLE);
                if(GroupSelectAdapter.selected.containsKey(jb.getString("ID"))){
                    Glide.with(mContext).load(R.mipmap.select_pas).into(holder.state);
                }else {
                    Glide.with(mContext).load(R.mipmap.select_def).into(holder.state);
                }
            }else{
                holder.head.setImageResource(R.mipmap.two_zu);
                holder.state.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    // 获取子元素界面
    @Override
    public View getChildView(int parentPosition, int childPosition, boolean isExpandabled, View convertView, ViewGroup viewGroup) {
        ChildHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.expandable_child_item_item, null);
            holder = new ChildHolder();
            holder.item_child_name =convertView.findViewById(R.id.item_child_name);
            holder.state = convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        try {
            // Child rows have no P_O check: every SUBNODE entry gets a mark based on its ID.
            JSONArray jsonArray = mDatas.getJSONObject(parentPosition).getJSONArray("SUBNODE");
            JSONObject jb = jsonArray.getJSONObject(childPosition);
            holder.item_child_name.setText(jb.getString("NAME"));
            if(GroupSelectAdapter.selected.containsKey(jb.getString("ID"))){
                Glide.with(mContext).load(R.mipmap.select_pas).into(holder.state);
            }else {
                Glide.with(mContext).load(R.mipmap.select_def).into(holder.state);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    // 子元素是否可选
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Must stay true so that the OnChildClickListener set by GroupSelectAdapter receives taps
        // on child rows.
        return true;
    }

    /**
     * Views of a group row, cached in the row's tag.
     */
    class ViewHolder {
        private TextView item_child_name;
        private ImageView head,state;
    }

    /**
     * Views of a child row, which has no head icon.
     */
    class ChildHolder {
        private TextView item_child_name;
        private ImageView state;
    }
}
