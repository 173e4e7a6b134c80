/*
 * Binds each object of a JSONArray to a duban_list_item row with a title, a department name, SCRQ,
 * read and praise counts, and an unread marker. setMap swaps the backing array and getMap hands
 * back that same instance, so a caller that changes the returned array changes what the list shows
 * once it is refreshed. Rows reuse a holder kept in their tag, and getView sets every field of the
 * holder on each call.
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

public class DuBanAdapter extends BaseAdapter {
	/**
	 * Empty until setMap is called; getCount calls length() on it directly, so it must not become
	 * null.
	 */
	JSONArray map = null;
	Context context;
	public DuBanAdapter(Context cntext){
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
			// Returns null when the element at position is not a JSON object.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.duban_list_item, null);
			mHodler.title = (TextView) convertView.findViewById(R.id.title);
			mHodler.message = (TextView) convertView.findViewById(R.id.message);
			mHodler.time = (TextView) convertView.findViewById(R.id.time);
			mHodler.kan = (TextView) convertView.findViewById(R.id.kan);
			mHodler.zan = (TextView) convertView.findViewById(R.id.zan);
			mHodler.check = (TextView) convertView.findViewById(R.id.check);
			convertView.setTag(mHodler);
		} else {
			mHodler = (Hodler) convertView.getTag();
		}
		// A missing field shows empty and a non-numeric READSTATUS as read, so a recycled row keeps
		// none of its previous values.
		try {
			// getJSONObject throws when the element is not an object, and the catch then returns
			// the row unchanged.
			JSONObject jb = map.getJSONObject(position);
			mHodler.title.setText(jb.optString("TITLE"));
			mHodler.message.setText(jb.optString("DEPARTMENTNAME"));	
			mHodler.time.setText(jb.optString("SCRQ"));
			mHodler.kan.setText(jb.optString("READCOUNT"));
			mHodler.zan.setText(jb.optString("PRAISECOUNT"));
			// optInt also parses numeric strings, so {"READSTATUS":"0"} shows the marker, while a
			// missing key falls back to 1 and hides it.
			if(jb.optInt("READSTATUS", 1)==0){
				mHodler.check.setVisibility(View.VISIBLE);
			}else{
				mHodler.check.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 说明: holder类.
	 */
	 class Hodler {
		 TextView title;
		 TextView message;
		 TextView time;
		 TextView kan;
		 TextView zan;
		 /**
		  * The unread marker, visible only when READSTATUS reads as 0.
		  */
		 TextView check;
	   }
}
