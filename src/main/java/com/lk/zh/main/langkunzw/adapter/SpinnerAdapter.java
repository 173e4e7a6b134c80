/*
 * Supplies organization rows to an AdapterView, showing ORG_NAME in each row and keeping ORG_ID as
 * that row's TextView tag so a selection handler can read the id from the view.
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

public class SpinnerAdapter extends BaseAdapter {
    Context context;
    JSONArray list = new JSONArray();

    public SpinnerAdapter(Context context){
        this.context = context;
    }

    /**
     * Appends rather than replaces: calling setList twice keeps both sets, duplicates included,
     * and a non-object element ends the copy with earlier elements kept.
     */
    public void setList(JSONArray list){
        try {
            for(int i=0;i<list.length();i++){
                this.list.put(list.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONArray getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.length();
    }

    @Override
    public Object getItem(int i) {
        try {
            // Returns the raw element; for an index out of range, get throws and null is returned.
            return list.get(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Hodler hodler = null;
        if(view==null){
            hodler = new Hodler();
            view = LayoutInflater.from(context).inflate(R.layout.spinner_item,null);
            hodler.name = view.findViewById(R.id.name);
            view.setTag(hodler);
        }else {
            hodler = (Hodler) view.getTag();
        }
        try {
            JSONObject jsonObject = list.getJSONObject(i);
            hodler.name.setText(jsonObject.get("ORG_NAME").toString());
            hodler.name.setTag(jsonObject.get("ORG_ID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    private class Hodler{
        TextView name;
    }
}
