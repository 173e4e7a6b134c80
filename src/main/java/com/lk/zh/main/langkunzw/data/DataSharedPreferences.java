/*
 * Singleton wrapper over one private SharedPreferences file. It holds the logged-in user JSON,
 * screen size, cached list data, badge counters and a push client id. Each setter writes one key
 * and commits synchronously, and each getter supplies its own default when the key is absent. The
 * instance is bound to the application context and rebuilt if a different one is passed.
 */
package com.lk.zh.main.langkunzw.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户、屏幕尺寸、通讯录缓存、工作台小红点等，都存在同一个文件里
 */
public class DataSharedPreferences {

    private static final String FILE_NAME = "langkunzw_data";

    private static final String USER = "user";//登录用户 JSON，"" 为未登录
    private static final String DISPLAY_WIDTH = "display_width";
    private static final String DISPLAY_HEIGHT = "display_height";
    private static final String DATA = "data";
    private static final String DATA1 = "data1";
    private static final String DATA2 = "data2";
    private static final String DATA3 = "data3";//通讯录
    private static final String QIANPI = "qianpi";//收文签批
    private static final String HUIYI = "huiyi";//会议通知
    private static final String JIANBAO = "jianbao";//工作汇报
    private static final String DUBAN = "duban";//督查考核
    private static final String QPFW = "qpfw";//发文签批
    private static final String SWSH = "swsh";//收文审核
    private static final String QUANXIAN = "quanxian";//MENU_ROLE
    private static final String CLIENT = "client";//个推 clientid

    private static DataSharedPreferences instance;

    private Context context;
    private SharedPreferences sp;

    private DataSharedPreferences(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // an activity alive.
        this.context = context.getApplicationContext();
        sp = this.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DataSharedPreferences getInstance(Context context) {
        // Usually the same application context comes back and the cached instance is returned. A
        // different one causes a fresh instance bound to it.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DataSharedPreferences(context);
        }
        return instance;
    }

    private void putString(String key, String value) {
        // commit writes to disk on the calling thread and returns a success flag, which is ignored
        // here.
        sp.edit().putString(key, value).commit();
    }

    private void putInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public void addUser(String user) {
        putString(USER, user);
    }

    public String getUser() {
        return sp.getString(USER, "");
    }

    /**
     * 当前用户 ID，即用户 JSON 的 CONTACTS_ID
     */
    public String getUserID() {
        try {
            // Returns "" when no user is stored, because the empty default is not valid JSON and
            // the exception is caught. optString also gives "" when CONTACTS_ID is missing.
            return new JSONObject(getUser()).optString("CONTACTS_ID");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * {宽, 高}，单位 px
     */
    public void addDisplay(String[] display) {
        // Expects at least two elements; both keys go in one commit so that width and height stay
        // paired.
        sp.edit().putString(DISPLAY_WIDTH, display[0]).putString(DISPLAY_HEIGHT, display[1]).commit();
    }

    public String[] getDisplay() {
        // Each key separately falls back to the live display metrics when nothing is stored.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new String[]{sp.getString(DISPLAY_WIDTH, String.valueOf(dm.widthPixels)),
                sp.getString(DISPLAY_HEIGHT, String.valueOf(dm.heightPixels))};
    }

    public String getData() {
        // The "[]" default lets callers parse an empty JSON array without a null or empty check.
        return sp.getString(DATA, "[]");
    }

    public String getData1() {
        return sp.getString(DATA1, "[]");
    }

    public String getData2() {
        return sp.getString(DATA2, "[]");
    }

    public void addData3(String data3) {
        putString(DATA3, data3);
    }

    /**
     * Unlike the other list keys, this one defaults to "", so callers must check for empty before
     * parsing.
     */
    public String getData3() {
        return sp.getString(DATA3, "");
    }

    /**
     * Counters read 0 until written, and each setter overwrites the stored value rather than
     * adding to it.
     */
    public void addQianPi(int count) {
        putInt(QIANPI, count);
    }

    public int getQianPi() {
        return sp.getInt(QIANPI, 0);
    }

    public void addHuiYi(int count) {
        putInt(HUIYI, count);
    }

    public int getHuiYi() {
        return sp.getInt(HUIYI, 0);
    }

    public void addJianBao(int count) {
        putInt(JIANBAO, count);
    }

    public int getJianBao() {
        return sp.getInt(JIANBAO, 0);
    }

    public void addDuBan(int count) {
        putInt(DUBAN, count);
    }

    public int getDuBan() {
        return sp.getInt(DUBAN, 0);
    }

    public void add_qpfw(int count) {
        putInt(QPFW, count);
    }

    public int getQpFw() {
        return sp.getInt(QPFW, 0);
    }

    public void add_swsh(int count) {
        putInt(SWSH, count);
    }

    /**
     * Reads the SWSH key written by add_swsh.
     */
    public int getQpSw() {
        return sp.getInt(SWSH, 0);
    }

    public void addQuanXian(String menuRole) {
        putString(QUANXIAN, menuRole);
    }

    public void addClient(String clientId) {
        // Push client id; it reads as "" until set.
        putString(CLIENT, clientId);
    }

    public String getClient() {
        return sp.getString(CLIENT, "");
    }
}
