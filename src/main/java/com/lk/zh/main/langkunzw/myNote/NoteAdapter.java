/*
 * Drives a list from a JSONArray of note objects. getCount and getItem read the array directly.
 * getView reuses item views through a holder kept as the view tag and shows each note's plain
 * CONTENT text and its CREATE_TIME. The initial empty array keeps the count at 0 until setData
 * supplies rows.
 */
package com.lk.zh.main.langkunzw.myNote;

import android.content.Context;
import android.text.Html;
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
 * 笔记列表：CONTENT（HTML）的文字部分和 CREATE_TIME
 */
public class NoteAdapter extends BaseAdapter {
    Context context;
    JSONArray data;

    public NoteAdapter(Context context) {
        this.context = context;
        data = new JSONArray();
    }

    public void setData(JSONArray data) {
        this.data = data;
    }

    public JSONArray getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.length();
    }

    /**
     * Returns null when the position holds no JSON object, because the JSONException is caught and
     * printed.
     */
    @Override
    public Object getItem(int position) {
        try {
            return data.getJSONObject(position);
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
        // A new row inflates the layout and stores its looked-up views in a holder tag. A recycled
        // row reads the holder back instead.
        if (convertView == null) {
            mHodler = new Hodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_note, parent, false);
            mHodler.content = (TextView) convertView.findViewById(R.id.note_content);
            mHodler.time = (TextView) convertView.findViewById(R.id.note_time);
            convertView.setTag(mHodler);
        } else {
            mHodler = (Hodler) convertView.getTag();
        }
        try {
            // A missing CONTENT becomes an empty string through optString. Example: "<p>hi</p><img
            // src=a.png>" loses the image placeholder and the trailing breaks, leaving "hi".
            JSONObject jsonObject = data.getJSONObject(position);
            // 图片在 fromHtml 后成了占位符 \uFFFC，去掉只留文字
            String text = Html.fromHtml(jsonObject.optString("CONTENT")).toString().replace("\uFFFC", "").trim();
            mHodler.content.setText(text);
            mHodler.time.setText(jsonObject.optString("CREATE_TIME"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class Hodler {
        TextView content;
        TextView time;
    }
}
