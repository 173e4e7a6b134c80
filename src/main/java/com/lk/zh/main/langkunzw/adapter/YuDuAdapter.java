/*
 * Shows a list of JSON objects, one row per object, with the object's NAME and ORG_NAME in a
 * dz_yd_item row. The array starts empty and setMap replaces it as a whole. getView inflates a new
 * row only when no recycled view is passed in. Otherwise it reuses the holder kept in the view's
 * tag.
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

public class YuDuAdapter extends BaseAdapter {
    Context context;
    JSONArray map = null;
    public YuDuAdapter(Context context){
        this.context = context;
        map = new JSONArray();
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so the caller must do that.
     * The array must not be null, since getCount calls length on it.
     */
    public void setMap(JSONArray map) {
        this.map = map;
    }

    @Override
    public int getCount() {
        return map.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            // getJSONObject throws when the entry is not an object, and then null is returned.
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
        if (convertView==null){
            mHodler = new Hodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.dz_yd_item,null);
            mHodler.reply_name =  (TextView) convertView.findViewById(R.id.reply_name);
            mHodler.reply_text =  (TextView) convertView.findViewById(R.id.reply_text);
            convertView.setTag(mHodler);
        }else{
            mHodler = (Hodler) convertView.getTag();
        }
        try {
            // A JSON null value shows as the text "null". If the entry or either key is missing,
            // the exception is only logged and the row is returned without those fields set.
            JSONObject jsonObject = map.getJSONObject(position);
            mHodler.reply_name.setText(jsonObject.get("NAME").toString());
            mHodler.reply_text.setText(jsonObject.get("ORG_NAME").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
    /**
     * Caches the row's two TextViews in the view tag, so recycled rows skip findViewById.
     */
    class Hodler{
        TextView reply_name;
        TextView reply_text;
    }
}
