/*
 * Binds approval records to rows with a title, a time, an envelope icon and a check badge. Two
 * record shapes are handled: with a STATUS key, the time comes from SW_TIME and the icon follows
 * STATUS; without it, the time comes from CJSJ and the icon is left as inflated. In both shapes,
 * EXAMINE "Y" hides the badge and other values show it.
 */
package com.lk.zh.main.langkunzw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lk.zh.main.langkunzw.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShenPiAdapter extends BaseAdapter {
    Context context;
    JSONArray map = null;

    public ShenPiAdapter(Context context) {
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

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Hodler mHodler;
        if (convertView == null) {// 第一次创建
            mHodler = new Hodler();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.qianpi_item, null);
            mHodler.title = (TextView) convertView.findViewById(R.id.title);
            mHodler.time = (TextView) convertView.findViewById(R.id.time);
            mHodler.images = (ImageView) convertView.findViewById(R.id.images);
            mHodler.check = (TextView) convertView.findViewById(R.id.check);
            convertView.setTag(mHodler);
        }else {
            // 取出holder
            mHodler = (Hodler) convertView.getTag();
        }
        try {
            JSONObject jsonObject = map.getJSONObject(position);
            mHodler.title.setText(jsonObject.get("WJBT").toString());
            // equals compares the raw JSON value with strings, so only the strings "1", "2" or "3"
            // turn the title red; both branches set a color because a recycled row keeps the last
            // one.
            if((jsonObject.get("JJCD").equals("1"))||(jsonObject.get("JJCD").equals("2"))||(jsonObject.get("JJCD").equals("3"))){
                mHodler.title.setTextColor(Color.RED);
            }else{
                mHodler.title.setTextColor(Color.BLACK);
            }  
            if (jsonObject.has("STATUS")) {
                mHodler.time.setText(jsonObject.getString("SW_TIME"));
                // For example, STATUS "04" shows xinfeng_pas and hides the badge whatever EXAMINE
                // holds; any other status shows xinfeng_def and defers to EXAMINE.
                if ("04".equals(jsonObject.getString("STATUS"))) {
                    mHodler.images.setImageResource(R.mipmap.xinfeng_pas);
                    mHodler.check.setVisibility(View.GONE);
                } else {
                    mHodler.images.setImageResource(R.mipmap.xinfeng_def);
                    // A null or missing EXAMINE hides the badge; returning early here skips
                    // nothing else, because every other view is already bound.
                    if (jsonObject.isNull("EXAMINE")){
                        mHodler.check.setVisibility(View.GONE);
                        return convertView;
                    }
                    if ("Y".equals(jsonObject.getString("EXAMINE"))) {
                        mHodler.check.setVisibility(View.GONE);
                    } else {
                        mHodler.check.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Here EXAMINE is read with getString, so a missing key throws and the badge keeps
                // its previous visibility; the images view is not touched for this shape.
                mHodler.time.setText(jsonObject.getString("CJSJ"));
                if ("Y".equals(jsonObject.getString("EXAMINE"))) {
                    mHodler.check.setVisibility(View.GONE);
                } else {
                    mHodler.check.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Row views cached in the tag of each inflated row.
     */
    class Hodler {
        TextView title;
        TextView time;
        ImageView images;
        TextView check;
    }

}
