/*
 * Shows a list of ListDataBean items, one zuijin_item row each, with name, time and an optional
 * ORG_NAME line. The adapter reads the list it was given at construction, so changes the caller
 * makes to that list appear after notifyDataSetChanged. getView reuses rows through a holder
 * stored in each view's tag.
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
import com.lk.zh.main.langkunzw.look_file.ListDataBean;

import java.util.List;

public class ZuiJinAdapter extends BaseAdapter {
    Context context;
    List<ListDataBean> zui_jin;

    /**
     * The list is stored as given and read on every call, so it must not be null.
     */
    public ZuiJinAdapter(Context context,List<ListDataBean> zui_jin) {
        this.context = context;
        this.zui_jin = zui_jin;
    }

    @Override
    public int getCount() {
        return zui_jin.size();
    }

    @Override
    public Object getItem(int position) {
        return zui_jin.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hodler mHodler;
        // A new row is inflated and its three TextViews are looked up only once. Recycled rows get
        // them back from the tag.
        if (convertView==null){
           mHodler = new Hodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.zuijin_item,null);
            mHodler.name = (TextView) convertView.findViewById(R.id.name);
            mHodler.time = (TextView) convertView.findViewById(R.id.time);
            mHodler.bumen = (TextView) convertView.findViewById(R.id.bumen);
            convertView.setTag(mHodler);
        }else{
            mHodler = (Hodler) convertView.getTag();
        }
        // Name and time are overwritten on every bind, so a recycled row never keeps an earlier
        // item's text.
        mHodler.name.setText(zui_jin.get(position).getNAME());
        mHodler.time.setText(zui_jin.get(position).getTIME());
        // bumen shows ORG_NAME when it is non-empty and is hidden otherwise, also on a recycled row.
        if (!TextUtils.isEmpty(zui_jin.get(position).getORG_NAME())){
            mHodler.bumen.setVisibility(View.VISIBLE);
            mHodler.bumen.setText(zui_jin.get(position).getORG_NAME());
        }else{
            mHodler.bumen.setVisibility(View.GONE);
        }
        return convertView;
    }
    /**
     * Holds the row's three views so that binding needs no further findViewById calls.
     */
    class Hodler{
        TextView name;
        TextView bumen;
        TextView time;
    }
}
