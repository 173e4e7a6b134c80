/*
 * List adapter for group members held as a JSONArray, showing each member's name and, when
 * present, their department on a second line. It starts with an empty array, so getCount is zero
 * until setJsonArray supplies data. Rows reuse views through a holder kept in each view's tag.
 * getJsonArray hands callers the live array.
 */
package com.lk.zh.main.langkunzw.adapter;

import android.content.Context;
import android.text.TextUtils;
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
 * 群组成员列表：NAME，有部门时再显示 ORG_NAME
 */
public class QunZuXxAadpter extends BaseAdapter {
    Context context;
    JSONArray jsonArray;

    public QunZuXxAadpter(Context context) {
        this.context = context;
        // An empty array lets the list be attached before any data arrives.
        jsonArray = new JSONArray();
    }

    public void setJsonArray(JSONArray jsonArray) {
        // The caller must call notifyDataSetChanged after replacing the array.
        this.jsonArray = jsonArray;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            return jsonArray.getJSONObject(position);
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
        if (convertView == null) {
            mHodler = new Hodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qunzu_member, parent, false);
            mHodler.name = (TextView) convertView.findViewById(R.id.member_name);
            mHodler.bumen = (TextView) convertView.findViewById(R.id.member_org);
            convertView.setTag(mHodler);
        } else {
            mHodler = (Hodler) convertView.getTag();
        }
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(position);
            // NAME is required: if it is missing, getString throws and the department line of this
            // row is not updated.
            mHodler.name.setText(jsonObject.getString("NAME"));
            // optString returns an empty string when ORG_NAME is missing, so a missing value and
            // an empty value both hide the line.
            String org = jsonObject.optString("ORG_NAME");
            if (TextUtils.isEmpty(org)) {
                // Visibility is set in both branches because a recycled view may still carry the
                // other state from a previous row.
                mHodler.bumen.setVisibility(View.GONE);
            } else {
                mHodler.bumen.setVisibility(View.VISIBLE);
                mHodler.bumen.setText(org);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class Hodler {
        TextView name;
        TextView bumen;
    }
}
