/*
 * Feeds a list of string arrays to an adapter view, with one name cell per array showing element
 * 1.
 */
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

public class GridAdapter extends BaseAdapter {

    /**
     * Each entry needs at least two elements, since getView reads index 1.
     */
    List<String[]> people = new ArrayList<>();
    Context context;

    public GridAdapter(Context context) {
        this.context = context;
    }
    public List<String[]> getPeople() {
        return people;
    }

    /**
     * Keeps the caller's list itself, so the caller's later edits change what the adapter reports.
     */
    public void setPeople(List<String[]> people) {
        this.people = people;
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public Object getItem(int position) {
        return people.get(position);
    }

    /**
     * Ids are positions, so an entry's id changes when entries before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        hodler mhodler;
        // Inflated without a parent; the holder in the tag lets recycled cells reuse the found
        // TextView.
        if (convertView == null) {
            mhodler = new hodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.qunzu_add_grid, null);
            mhodler.name =  convertView.findViewById(R.id.name);
            convertView.setTag(mhodler);
        } else {
            mhodler = (hodler) convertView.getTag();
        }

        mhodler.name.setText(people.get(position)[1]);

        return convertView;
    }


    class hodler {
        TextView name;
    }
}
