/*
 * Stores the user token in a private SharedPreferences file, with commit writing synchronously.
 * The file is opened through DemoCache.getContext(), so DemoCache.setContext must run before any
 * save.
 */
package com.lk.zh.main.langkunzw.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private static final String KEY_USER_TOKEN = "token";

    public static void saveUserToken(String token) {
        getSharedPreferences().edit().putString(KEY_USER_TOKEN, token).commit();
    }

    private static SharedPreferences getSharedPreferences() {
        return DemoCache.getContext().getSharedPreferences("Demo", Context.MODE_PRIVATE);
    }
}
