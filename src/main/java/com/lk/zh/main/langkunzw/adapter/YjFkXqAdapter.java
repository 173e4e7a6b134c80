/*
 * Lists feedback entries from a JSONArray, one row per entry showing OPINION and CREATE_TIME, with
 * rows inflated from yjfkxq_activity and recycled through a Hodler tag.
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

public class YjFkXqAdapter extends BaseAdapter {
    Context context;
    /**
     * setMap swaps this reference and getMap hands back the same object, so edits through either
     * reach the rows on the next refresh.
     */
    JSONArray map = null;

    public YjFkXqAdapter(Context context) {
        this.context = context;
        map = new JSONArray();
    }

    public void setMap(JSONArray map) {
        this.map = map;
    }

    public JSONArray getMap() {
        return map;
    }

    @Override
    public int getCount() {
        return map.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the index is out of range or the element is not an object.
        try {
            return map.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hodler mHodler;
        if (convertView == null) {// 第一次创建
            mHodler = new Hodler();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.yjfkxq_activity, null);
            mHodler.fankuicontent = (TextView) convertView.findViewById(R.id.fankuicontent);
            mHodler.fankuitime = (TextView) convertView.findViewById(R.id.fankuitime);
            convertView.setTag(mHodler);
        } else {
            // 取出holder
            mHodler = (Hodler) convertView.getTag();
        }
        try {
            JSONObject jsonObject = map.getJSONObject(position);
            // getString converts non-string values to text; a missing key throws, the catch prints
            // it, and the row keeps the previous entry's text.
            mHodler.fankuicontent.setText(jsonObject.getString("OPINION"));
            mHodler.fankuitime.setText(jsonObject.getString("CREATE_TIME"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Cached child views, stored as the tag of each inflated row.
     */
    class Hodler {
        TextView fankuicontent;
        TextView fankuitime;
    }

}
