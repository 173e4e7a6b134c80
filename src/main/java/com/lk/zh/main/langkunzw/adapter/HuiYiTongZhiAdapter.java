/*
 * Binds each object of a JSONArray to a huiyi_list_item row. The row shows TITLE, SITE, HYRQ and
 * ZCRNAME as text, an unread marker driven by READSTATUS, and the huiyi_state image driven by
 * TYPE. setMap replaces the array and getMap returns the same instance. Neither method notifies
 * the list. Rows reuse a holder kept in the view's tag.
 */
package com.lk.zh.main.langkunzw.adapter;

import android.content.Context;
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

/**
 * 说明:会议通知适配器.
 */
public class HuiYiTongZhiAdapter extends BaseAdapter {
	/**
	 * Empty until setMap is called; it must stay non-null, because getCount calls length() on it.
	 */
	JSONArray map = null;
	Context context;
	public HuiYiTongZhiAdapter(Context cntext){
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
			// Returns null when the element at position is not an object.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.huiyi_list_item, null);
			mHodler.huiyi_title = (TextView) convertView.findViewById(R.id.huiyi_title);
			mHodler.huiyi_state = (ImageView) convertView.findViewById(R.id.huiyi_state);
			mHodler.huiyi_address = (TextView) convertView.findViewById(R.id.huiyi_address);
			mHodler.huiyi_time = (TextView) convertView.findViewById(R.id.huiyi_time);
			mHodler.huiyi_fqren = (TextView) convertView.findViewById(R.id.huiyi_fqren);
			mHodler.check = (TextView) convertView.findViewById(R.id.check);
			convertView.setTag(mHodler);
		} else {
			mHodler = (Hodler) convertView.getTag();
		}
		try {
			JSONObject jb = map.getJSONObject(position);
			// All four text keys are read with get, so a missing one throws and the catch skips
			// both visibility updates below for that row.
			mHodler.huiyi_title.setText(jb.get("TITLE").toString());
			mHodler.huiyi_address.setText(jb.get("SITE").toString());	
			mHodler.huiyi_time.setText(jb.get("HYRQ").toString());
			mHodler.huiyi_fqren.setText(jb.get("ZCRNAME").toString());
			// READSTATUS is optional: when it is absent the marker is hidden. When it is present,
			// getInt accepts a number or a numeric string such as "0" and throws on other values,
			// and only 0 shows the marker.
			if(jb.has("READSTATUS")){
				if(jb.getInt("READSTATUS")==0){
					mHodler.check.setVisibility(View.VISIBLE);
				}else{
					mHodler.check.setVisibility(View.GONE);
				}
			}else{
				mHodler.check.setVisibility(View.GONE);
			}
			
			// TYPE is required: 1 hides huiyi_state and any other number, for example 2, shows it;
			// a missing TYPE throws and leaves the image's visibility as it was.
			if(jb.getInt("TYPE")==1){
				mHodler.huiyi_state.setVisibility(View.GONE);
			}else{
				mHodler.huiyi_state.setVisibility(View.VISIBLE);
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
		 TextView huiyi_title;
		 /**
		  * Image shown or hidden by TYPE.
		  */
		 ImageView huiyi_state;
		 TextView huiyi_address;
		 TextView huiyi_time;
		 TextView huiyi_fqren;
		 TextView check;
	   }
}
