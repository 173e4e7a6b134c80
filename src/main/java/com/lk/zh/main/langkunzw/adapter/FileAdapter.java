/*
 * Shows each element's FILENAME in a file_list_item row, taken from a JSONArray of objects. setMap
 * replaces the array and getMap returns that same instance; neither notifies the list, so the
 * caller refreshes it. Rows keep their TextView in a holder stored as the view's tag.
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

public class FileAdapter extends BaseAdapter {
	/**
	 * Empty until setMap is called, so getCount returns 0; it must not be set to null, because
	 * getCount calls length() on it.
	 */
	JSONArray map = null;
	Context context;
	public FileAdapter(Context cntext){
		this.context = cntext;
		map = new JSONArray();
	}
	public void setMap(JSONArray json){
		map = json;
	}
	public JSONArray getMap(){
		return map;
	}
	@Override
	public int getCount() {
		return map.length();
	}

	@Override
	public Object getItem(int position) {
		try {
			// Returns null when the element is not a JSON object.
			return map.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler mHodler;
		if(convertView == null) {
			mHodler = new Hodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.file_list_item, null);
			mHodler.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(mHodler);
		} else {
			mHodler = (Hodler) convertView.getTag();
		}
		try {
			JSONObject jb = map.getJSONObject(position);
			// get throws for a missing FILENAME, leaving the row unchanged; a JSON null shows as
			// the text "null".
			mHodler.name.setText(jb.get("FILENAME").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 说明: holder类.
	 */
	 class Hodler {
		 /**
		  * Cached lookup of the row's single TextView.
		  */
		 TextView name;
	   }
}
