package com.lk.zh.main.langkunzw.select_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lk.zh.main.langkunzw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each item is a String array whose element 1 is shown; shorter arrays throw.
 */
public class ShenGridAdapter extends BaseAdapter {

    List<String[]> linkedHashMap = new ArrayList<>();
    Context context;

    public ShenGridAdapter(Context context) {
        this.context = context;
    }
    public List<String[]> getLinkedHashMap() {
        return linkedHashMap;
    }

    /**
     * Stores the caller's list as-is, so later changes to it show after a data-change notice.
     */
    public void setLinkedHashMap(List<String[]> linkedHashMap) {
        this.linkedHashMap = linkedHashMap;
    }

    @Override
    public int getCount() {
        return linkedHashMap.size();
    }

    @Override
    public Object getItem(int position) {
        return linkedHashMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        hodler mhodler;
        if (convertView == null) {
            mhodler = new hodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.qunzu_add_grid, null);
            mhodler.name =  convertView.findViewById(R.id.name);
            convertView.setTag(mhodler);
        } else {
            mhodler = (hodler) convertView.getTag();
        }

        // Element 1 holds the displayed name.
        mhodler.name.setText(linkedHashMap.get(position)[1]);

        return convertView;
    }


    class hodler {
        TextView name;
    }
}
