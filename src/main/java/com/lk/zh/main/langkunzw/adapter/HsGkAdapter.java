/*
 * Binds each object of a JSONArray to an hsgk_item row with a name text and an icon. setMap
 * replaces the array and getMap returns that same instance. Rows keep their two views in a
 * tag-stored holder. An icon is loaded with Glide only when the element carries a usable iconURL.
 */
package com.lk.zh.main.langkunzw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lk.zh.main.langkunzw.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HsGkAdapter extends BaseAdapter {
	/**
	 * Empty until setMap is called; getCount reads its length directly, so it must not be null.
	 */
	JSONArray map = null;
	Context context;
	public HsGkAdapter(Context cntext){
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
			convertView = LayoutInflater.from(context).inflate(R.layout.hsgk_item, null);
			mHodler.title = (TextView) convertView.findViewById(R.id.hsgk_name);
			mHodler.images = (ImageView) convertView.findViewById(R.id.images);
			convertView.setTag(mHodler);
		} else {
			mHodler = (Hodler) convertView.getTag();
		}
		try {
			JSONObject jb = map.getJSONObject(position);
			// The key is lowercase "name" here, and a missing key throws, so the row is returned
			// unchanged.
			String name = jb.get("name").toString();
			mHodler.title.setText(name);
			// Loads the icon only when iconURL is present, is not JSON null, is not the literal
			// text "null" and is not empty; otherwise the ImageView is left as it is.
			if(!jb.isNull("iconURL") && !"null".equals(jb.getString("iconURL")) && !TextUtils.isEmpty(jb.getString("iconURL"))){
				Glide.with(context).load(jb.getString("iconURL")).into(mHodler.images);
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
		 /**
		  * ImageView that receives the Glide-loaded icon.
		  */
		 ImageView images;
	   }
}
