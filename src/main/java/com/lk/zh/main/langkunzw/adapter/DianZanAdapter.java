/*
 * Fills a list view from a JSONArray of objects, one row per element, showing each element's NAME
 * and ORG_NAME in the two text fields of the dz_yd_item layout. getCount, getItem and getView all
 * read the array set by setMap. setMap does not notify the list, so the caller must call
 * notifyDataSetChanged itself. Inflated rows keep a holder in their tag, so findViewById runs only
 * when a row is first inflated.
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

public class DianZanAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount returns 0 before setMap is called; getCount calls length() on it
	 * directly, so setMap must receive a non-null array.
	 */
	JSONArray map = null;
	Context context;
	public DianZanAdapter(Context cntext){
		this.context = cntext;
		map = new JSONArray();
	}
	public void setMap(JSONArray json){
		map = json;
	}
	@Override
	public int getCount() {
		return map.length();
	}

	@Override
	public Object getItem(int position) {
		try {
			// Returns null instead of throwing when the element at position is not a JSON object.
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
		if (convertView == null) {
			mHodler = new Hodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.dz_yd_item, null);
			mHodler.reply_name = (TextView) convertView.findViewById(R.id.reply_name);
			mHodler.reply_text = (TextView) convertView.findViewById(R.id.reply_text);
			convertView.setTag(mHodler);
		} else {
			mHodler = (Hodler) convertView.getTag();
		}
		try {
			JSONObject jb = map.getJSONObject(position);
			// get throws when the key is missing, and the catch below then leaves the row as it
			// was; a JSON null value shows as the text "null".
			mHodler.reply_name.setText(jb.get("NAME").toString());
			mHodler.reply_text.setText(jb.get("ORG_NAME").toString());	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	 /**
	  * Holds both TextViews and is stored as the row's tag.
	  */
	 class Hodler {
		 TextView reply_name;
		 TextView reply_text;
	   }
}
