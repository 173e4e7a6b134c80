/*
 * List adapter that shows one group name per row from a JSONArray of group objects. Rows are
 * recycled through a view holder stored in each view's tag. A malformed entry is logged, and its
 * row keeps whatever text it showed before.
 */
package com.lk.zh.main.langkunzw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lk.zh.main.langkunzw.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的群组列表，每行显示 GROUP_NAME
 */
public class QunZuAadpter extends BaseAdapter {
    Context context;
    JSONArray jsonArray;

    public QunZuAadpter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    /**
     * Replaces the data without notifying the list; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        // jsonArray must be non-null, because the constructor stores whatever it is given.
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            return jsonArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns null when the entry at this position is not a JSON object.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hodler mHodler;
        if (convertView == null) {
            mHodler = new Hodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qunzu, parent, false);
            mHodler.group_name = (TextView) convertView.findViewById(R.id.group_name);
            convertView.setTag(mHodler);
        } else {
            mHodler = (Hodler) convertView.getTag();
        }
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(position);
            // getString throws when GROUP_NAME is absent, and a recycled row then keeps its old
            // text.
            mHodler.group_name.setText(jsonObject.getString("GROUP_NAME"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class Hodler {
        TextView group_name;
    }
}
