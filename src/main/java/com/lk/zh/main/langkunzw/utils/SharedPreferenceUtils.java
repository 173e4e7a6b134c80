/*
 * Saves and reads string values in the private SharedPreferences file "luculent", so all three
 * methods share one store. Reads never throw: any exception turns into an empty string.
 */
package com.lk.zh.main.langkunzw.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {

	public static void saveToSharedPreference(Context mContext, String key, String result){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("luculent",Context.MODE_PRIVATE); //私有数据
		SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
		editor.putString(key, result);
		// commit writes synchronously and its success result is ignored.
		editor.commit();//提交修改
	}
    
    public static String getFromSharedPreference(Context mContext, String key){
    	try{
			SharedPreferences sharedPreferences = mContext.getSharedPreferences("luculent",Context.MODE_PRIVATE);
			// A missing key gives the empty string.
			String result = sharedPreferences.getString(key, "");
			return result;
		}catch(Exception e){
			return "";
		}
    }
    
    public static String getFromSharedPreference(Context mContext, String key, String defValue){
    	try{
			SharedPreferences sharedPreferences = mContext.getSharedPreferences("luculent",Context.MODE_PRIVATE);
			String result = sharedPreferences.getString(key, defValue);
			return result;
		}catch(Exception e){
			// On an exception this returns the empty string, not defValue.
			return "";
		}
    }

}
