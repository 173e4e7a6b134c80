/*
 * Stores and reads the user token in a private preferences file. getToken returns an empty string
 * until updateToken has saved a value. Every method opens the file through getSettingPreferences,
 * so all of them share the same file.
 */
package com.lk.zh.main.langkunzw.pdf.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;

public final class SharedpreferencesUtils {

    /**
     * share preferences key
     */
    private static final String KEY_TOKEN = "token";


    /**
     * 得到sharedPreferences
     *
     * @param context                                     上下文
     * @return                                            SharedPreferences
     */
    public static SharedPreferences getSettingPreferences(Context context) {
        // The fully qualified class name is the file name, so renaming or moving this class
        // switches to a new, empty preferences file.
        String fileName = SharedpreferencesUtils.class.getName();
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * 获取token
     *
     * @param context                                     上下文
     * @return                                            String
     */
    public static String getToken(Context context) {
        SharedPreferences preferences = getSettingPreferences(context);
        return preferences.getString(KEY_TOKEN, "");
    }

    /**
     * 更新用户token
     *
     * @param context                                     上下文
     * @param token                                       token
     */
    public static void updateToken(Context context, String token) {
        SharedPreferences preferences = getSettingPreferences(context);
        SharedPreferences.Editor editor = preferences.edit().putString(KEY_TOKEN, token);
        // apply changes the in-memory value at once and writes to disk in the background, so a
        // getToken right after this call already sees the new token.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }




}
