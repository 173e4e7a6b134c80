/*
 * Shows replies from a JSONArray, one row each with user name, content, time and avatar. Rows are
 * recycled through a Hodler tag, and avatars load through Glide, falling back to a bundled image.
 */
package com.lk.zh.main.langkunzw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.utils.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyAdapter extends BaseAdapter {

    Context context;
    /**
     * setMap replaces this array, not a copy; a new array shows only once the adapter is notified.
     */
    JSONArray map = null;

    public ReplyAdapter(Context context) {
        this.context = context;
        map = new JSONArray();
    }
    public void setMap(JSONArray map) {
        this.map = map;
    }

    /**
     * Overrides BaseAdapter.getCount even without the annotation.
     */
    public int getCount() {
        return map.length();
    }

    @Override
    public Object getItem(int position) {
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
    public View getView( int position, View contentView, ViewGroup parent) {
        final Hodler mHodler;
        if (contentView == null) {// 第一次创建
            mHodler = new Hodler();
            contentView = LayoutInflater.from(context).inflate(
                    R.layout.reply_item, null);
            mHodler.reply_name = (TextView) contentView.findViewById(R.id.reply_name);
            mHodler.reply_text = (TextView) contentView.findViewById(R.id.reply_text);
            mHodler.reply_time = (TextView) contentView.findViewById(R.id.reply_time);
            mHodler.usericon = (ImageView) contentView.findViewById(R.id.usericon);
            contentView.setTag(mHodler);
        }else {
            // 取出holder
            mHodler = (Hodler) contentView.getTag();
        }
        try {
            JSONObject jsonObject = map.getJSONObject(position);
            // get(...).toString() turns a JSON null into the text "null" rather than throwing.
            mHodler.reply_name.setText(jsonObject.get("USERNAME").toString());
            mHodler.reply_text.setText(jsonObject.get("CONTENT").toString());
            mHodler.reply_time.setText(jsonObject.get("SCRQ").toString());
            // isNull covers both a missing key and an explicit JSON null, so either of those or an
            // empty string falls back to R.mipmap.head.
            if (jsonObject.isNull("USERICON") || TextUtils.isEmpty(jsonObject.getString("USERICON"))){
                Glide.with(context).load(R.mipmap.head).into(mHodler.usericon);
            }else {
                // The suffix from Tools.getRandom changes the URL that Glide keys its cache on, so
                // whenever it differs the image is fetched again instead of reused.
                Glide.with(context).load(jsonObject.getString("USERICON") + "?1=" + Tools.getRandom("")).into(mHodler.usericon);
            }
        } catch (JSONException e) {
            // A missing USERNAME, CONTENT or SCRQ stops binding, and the avatar keeps the image
            // from the row's earlier record.
            e.printStackTrace();
        }
        return contentView;
    }

    class Hodler {
        TextView reply_name;
        TextView reply_text;
        TextView reply_time;
        ImageView usericon;
    }
}
