/*
 * Binds each object of a JSONArray to a huiyi_xiangqing row. The row shows USERNAME, a status word
 * worked out from HASREAD and HASJOIN, and two tappable areas that open the SMS composer or the
 * dialer for CELLPHONE. setJa replaces the array. For rows with a phone number, getView creates
 * new click listeners on every bind, and each one captures that row's element. For rows without
 * one, it clears both listeners.
 */
package com.lk.zh.main.langkunzw.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lk.zh.main.langkunzw.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuiYiXqAdapter extends BaseAdapter {
	/**
	 * Initialised at declaration, so getCount returns 0 before setJa is called; setJa must not
	 * pass null.
	 */
	JSONArray ja = new JSONArray();
	Context context;
	public HuiYiXqAdapter(Context cntext){
		this.context = cntext;
	}
	public void setJa(JSONArray ja) {
		this.ja = ja;
	}
	
	@Override
	public int getCount() {
		return ja.length();
	}

	@Override
	public Object getItem(int position) {
		try {
			// Returns null when the element is not an object.
			return ja.getJSONObject(position);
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
		Hodler h;
		if(convertView == null) {
			h = new Hodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.huiyi_xiangqing, null);
			h.USERNAME = (TextView) convertView.findViewById(R.id.USERNAME);
			h.state = (TextView) convertView.findViewById(R.id.state);
			h.duanxin = (LinearLayout) convertView.findViewById(R.id.duanxin);
			h.phone = (LinearLayout) convertView.findViewById(R.id.phone);
			convertView.setTag(h);
		} else {
			h = (Hodler) convertView.getTag();
		}
		try {
			final JSONObject jb = ja.getJSONObject(position);
			h.USERNAME.setText(jb.getString("USERNAME"));
			// HASREAD 0 gives 未读 when HASJOIN is "null" and 参加 otherwise. A nonzero HASREAD gives
			// 已读 for "null", 参加 for "1" and 不参加 for anything else, so HASREAD 1 with HASJOIN "0"
			// shows 不参加.
			if(jb.getInt("HASREAD")==0){
				// getString turns a JSON null into the text "null", so a null HASJOIN and the
				// string "null" take the same branch.
				if("null".equals(jb.getString("HASJOIN"))){
					h.state.setText("未读");
				}else{
					h.state.setText("参加");
				}
			}else{
				if("null".equals(jb.getString("HASJOIN"))){
					h.state.setText("已读");
				}else if("1".equals(jb.getString("HASJOIN"))){
					h.state.setText("参加");
				}else{
					h.state.setText("不参加");
				}
			}
			// isNull is true both when CELLPHONE is missing and when it is JSON null.
			if(!jb.isNull("CELLPHONE")){
				// The listener captures jb, so a tap reads the number of the element bound last;
				// rebinding the row replaces the listener.
				h.duanxin.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						try{
							// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to
							// the number.
							Uri smsToUri = Uri.parse("smsto:"+jb.getString("CELLPHONE"));
							Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
							context.startActivity(mIntent);
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
					
				});
				h.phone.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						try{
							// ACTION_DIAL only prefills the dialer and places no call;
							// FLAG_ACTIVITY_NEW_TASK allows starting it from a non-activity
							// Context.
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+jb.getString("CELLPHONE")));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}catch(JSONException e){
							e.printStackTrace();
						}

					}
					
				});
			}else{
				// recycled rows must not keep the previous person's number
				h.duanxin.setOnClickListener(null);
				h.phone.setOnClickListener(null);
			}
			
			
		} catch (JSONException e) {
			// A missing USERNAME, HASREAD or HASJOIN lands here and skips the rest of the binding,
			// including the listener reset.
			e.printStackTrace();
		}
		return convertView;
	}
	
	 class Hodler {
		 TextView USERNAME;
		 TextView state;
		 LinearLayout duanxin;
		 /**
		  * Tappable area that opens the dialer.
		  */
		 LinearLayout phone;
	   }
}
