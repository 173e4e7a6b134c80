/*
 * Holds the app's server endpoint strings, each built once at class load by joining a path to one
 * of two base addresses, together with stateless static helpers that screens call directly. The
 * helpers cover colored text, a device identifier, random name prefixes, date strings, a network
 * check, hiding the keyboard, the app's version name and logging out. The only shared state is the
 * Gson instance and the cached thread pool, both created when the class loads and reused by every
 * caller. Logging out clears the stored user and token, signs out of IM and then starts
 * LoginActivity in a new task.
 */
package com.lk.zh.main.langkunzw.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lk.zh.main.langkunzw.LoginActivity;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.preference.DemoCache;
import com.lk.zh.main.langkunzw.preference.Preferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.drop.DropManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局工具类
 */
public class Tools {

    /**
     * Every member is static, so an instance carries no data of its own.
     */
    public Tools() {

    }

    /**
     * Base for nearly every endpoint below; each constant is concatenated from this at class load,
     * so changing it moves all of them together.
     */
    public static final String URL = "https://203.0.113.10:30811/";
    /**
     * Second base, used only by FIND_FILE_LIST and FIND_TASK_LIST.
     */
    public static final String L_URL = "https://203.0.113.11:43232/inspection/";

    //版本更新URL
    public static final String UPLOAD = URL + "appVersion/versionInspect.do";
    //登录
    public static final String LOGIN = URL + "appLogin/login.do";
    //登录路由码
    public static final String LOGIN_CODE = URL + "appLogin/getLoginCode.do";
    //通讯录
    public static final String TONGXUNLU = URL + "app/appcontacts/getAllContacts.do?orgTyped=true";
    //获取菜单
    public static final String MENU_ROLE = URL + "app/work/getMenuAndRole.do";
    //上传头像
    public static final String UPLOAD_HEAD = URL + "app/appcontacts/updateIcon.do";
    //获取督查机构
    public static final String FIND_DUC = URL + "app/appcontacts/getOrgCodes.do";
    //获取各业务数量
    public static final String SIZE = URL + "app/documents/everyBusinessCount.do";
    //获取已批公文
    public static final String MY_QIANPI_LIST = URL + "app/documents/signList.do";
    //获取签批详情
    public static final String FILE_LIST = URL + "app/documents/signDetail.do";
    //获取签批文件
    public static final String FILE_UPLOAD = URL + "app/documents/signFileDownload.do";
    //上传签批
    public static final String UPLOAD_FILE = URL + "app/documents/signAndUpFile.do";

    //获取督查任务列表
    public static final String FIND_DUCHA = URL + "app/inspect/list.do";
    //按ID获取督查任务详情
    public static final String FIND_ByDUCHA = URL + "app/inspect/getInfoById";

    //发表简报
    public static final String SAVE_JIANBAO = URL + "app/report/publish.do";
    //获取简报
    public static final String FIND_JIANBAO = URL + "app/report/list.do";
    //获取单个简报
    public static final String FIND_JIANBAO_ITEM = URL + "app/report/info.do";
    //点赞
    public static final String DIANZAN = URL + "app/report/doPraise.do";
    //评论
    public static final String RPLEY = URL + "app/report/doComment.do";
    //获取我的简报
    public static final String FIND_MY_JIANBAO = URL + "app/report/mylist.do";
    //保存会议
    public static final String SAVE_HUIYITONGZHI = URL + "app/meet/save.do";
    //获得会议通知
    public static final String HUIYITONGZHI = URL + "app/meet/list.do";
    //获取文件
    public static final String FIND_FILE_LIST = L_URL + "app/zwt/app_file_list.do";
    //获取任务
    public static final String FIND_TASK_LIST = L_URL + "app/zwt/app_task_list.do";
    //修改简报
    public static final String CHANGE = URL + "app/report/edit.do";
    //参加会议
    public static final String CANJIA_HUIYI = URL + "app/meet/makechoice.do";
    //获取我发布的会议
    public static final String MY_SEND_HUIYI = URL + "app/meet/mymeetings.do";
    //查看会议信息
    public static final String FIND_HUIYI_INFO = URL + "app/meet/getinfo.do";
    //删除简报
    public static final String DELETE_JB = URL + "app/report/removeReport.do";
    //意见反馈
    public static final String YIJIANFANKUI = URL + "app/opinion/updateOpinion.do";
    //意见反馈列表
    public static final String FANKUI_LIST = URL + "app/opinion/myOpinionList.do";
    //目录列表
    public static final String HSGK_LIST = URL + "app/appHsgk/getMulu.do";
    //目录详情
    public static final String HSGK_LIST1 = URL + "app/appHsgk/getHsgkDetail";
    //已批列表
    public static final String QIANPI_SHENHE_LIST = URL + "app/zfbdocApp/yfsList.do";
    //小青条记列表
    public static final String NOTE_LIST = URL + "app/noteApp/list.do";
    //双页签->内部发文列表
    public static final String QIANPI_FW_LIST = URL + "app/zfbSendDocApp/docList.do";
    //双页签->内部发文阅读量
    public static final String QIANPI_FW_READ = URL + "app/zfbSendDocApp/addZfdocReader.do";
    //收发文列表
    public static final String QIANPI_LIST = URL + "app/zfbdocApp/docList.do";
    //删除小青条记
    public static final String NOTE_DETELE = URL + "app/noteApp/delete.do";
    //收发文阅读量
    public static final String QIANPI_READ = URL + "app/zfbdocApp/addZfdocReader.do";
    //审核
    public static final String QIANPI_SHENHE = URL + "app/zfbdocApp/subApprove.do";
    //发布简报信息
    public static final String UPLOAD_JIANBAO = URL + "app/report/savePublish.do";
    //收发文详情
    public static final String QIANPI_DETAIL = URL + "app/zfbdocApp/docInfo.do";
    //添加修改小青条记
    public static final String NOTE_EDIT = URL + "";
    //保存小青条记
    public static final String NOTE_SAVE = URL + "app/noteApp/save.do";
    //简报审核保存
    public static final String SHENHE = URL + "app/report/reviewSave.do";
    //简报阅读列表
    public static final String JIANBAO_YUEDU = URL + "app/report/readList.do";
    //简报已读人员列表
    public static final String JIANBAO_ALLREAD = URL + "app/report/allHasReadReport.do";
    //添加群组
    public static final String SAVE_QUNZU = URL + "app/appgroup/create.do";
    //编辑群组
    public static final String EDIT_QUNZU = URL + "app/appgroup/editGroup.do";
    //获取群组
    public static final String FIND_QUNZU = URL + "app/appgroup/getGroups.do";
    //查看群组成员
    public static final String BJ_QUNZU = URL + "app/appgroup/getCompactGroupContacts.do";
    //删除群组
    public static final String DELETE_QUNZU = URL + "app/appgroup/deleteGroup.do";
    //开始视频会议
    public static final String START_VIDEA_MEETING = URL + "app/meet/startVideoMeeting.do";
    /**
     * Endpoint for changing a meeting's video status, built from the main base like the meeting
     * endpoints above it.
     */
    public static final String CHANGE_MEETING_VIDEO_STATUS = URL + "app/meet/changeMeetingVideoStatus.do";

    /**
     * One default Gson shared by all callers; Gson instances are thread-safe, unlike mGson, which
     * builds a differently configured instance on every call.
     */
    public static final Gson gson = new Gson();


    /**
     * Resolves the string resource and delegates to the String overload, so the text gets the
     * default colorGrayWhite span.
     */
    public static SpannableStringBuilder Textformat(Context context, int id) {
        return Textformat(context, context.getResources().getString(id));
    }

    /**
     * Unbounded pool that creates threads on demand and reuses idle ones, so background tasks
     * submitted here share threads instead of each starting its own.
     */
    public static final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * Colors the whole text with colorGrayWhite; use the overload that takes a color id for any
     * other color.
     */
    public static SpannableStringBuilder Textformat(Context context, String string) {
        ForegroundColorSpan fgcSpan;
        // API 23 added getColor(int, Theme); a null theme resolves the plain color, while older
        // versions fall back to the deprecated one-argument form.
        if (Build.VERSION.SDK_INT >= 23) {
            fgcSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.colorGrayWhite, null));
        } else {
            fgcSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.colorGrayWhite));
        }
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(string);
        // The span runs from 0 to the string's length, so "Hello" is colored over indices 0 to 5,
        // and an empty string gets a zero-length span.
        ssBuilder.setSpan(fgcSpan, 0, string.length(), 0);
        return ssBuilder;
    }

    /**
     * Same as the colorGrayWhite overload, but the color resource id comes from the caller.
     */
    public static SpannableStringBuilder Textformat(Context context, String string, int id) {
        ForegroundColorSpan fgcSpan;
        if (Build.VERSION.SDK_INT >= 23) {
            fgcSpan = new ForegroundColorSpan(context.getResources().getColor(id, null));
        } else {
            fgcSpan = new ForegroundColorSpan(context.getResources().getColor(id));
        }
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(string);
        ssBuilder.setSpan(fgcSpan, 0, string.length(), 0);
        return ssBuilder;
    }

    /**
     * id1 is a string resource and id2 a color resource; both are resolved before the text is
     * colored.
     */
    public static SpannableStringBuilder Textformat(Context context, int id1, int id2) {
        return Textformat(context, context.getResources().getString(id1), id2);
    }

    /**
     * 获取设备标识（IMEI，取不到时用ANDROID_ID）
     *
     * @param context
     * @return
     */
    public static String getTelephony(Context context) {
        String deviceId;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can return null, for example on a device without telephony, so
            // ANDROID_ID is used instead.
            deviceId = tm.getDeviceId();
            if (null == deviceId) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (SecurityException e) {
            // Without phone-state permission getDeviceId throws SecurityException, and the same
            // ANDROID_ID fallback applies.
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    public static String getRandom(String s) {
        Random r = new Random();
        // Prefixes s with a random int in hex and a dot: nextInt() of 255 gives "ff." plus s, and
        // -1 gives "ffffffff." plus s, so the prefix is 1 to 8 hex digits.
        return Integer.toHexString(r.nextInt()) + "." + s;
    }

    /**
     * 获取Gson
     */
    public static Gson mGson() {
        // Pretty printing adds newlines and indentation, and disabling HTML escaping keeps
        // characters such as < and = literal instead of writing them as unicode escapes.
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()//格式化输出
                .disableHtmlEscaping()//不转义HTML特殊字符
                .create();
        return gson;
    }

    public static String currentMonth() {
        // Produces year and zero-padded month from the current clock, so the third month of a year
        // yields a string ending in "-03".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * 获取指定格式的时间字符串
     *
     * @param date
     * @return
     */
    public static String getSimpleTime(Date date, String formatString) {
        SimpleDateFormat simpleDateFormat = null;
        // A null pattern selects "yyyy-MM-dd HH:mm:ss"; any other pattern goes straight to
        // SimpleDateFormat, which throws IllegalArgumentException if it is malformed.
        if (formatString == null) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            simpleDateFormat = new SimpleDateFormat(formatString);
        }
        return simpleDateFormat.format(date);
    }

    /**
     * 判断是否有网
     *
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, hence the null
        // check; a connecting network also counts, so true can come back before traffic flows.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * 退出登录
     */
    public static synchronized void logout() {
        // An empty stored user means the session is already cleared, so repeat calls return early;
        // synchronized keeps two concurrent calls from both passing this check and opening
        // LoginActivity twice.
        if (TextUtils.isEmpty(DataSharedPreferences.getInstance(DemoCache.getContext()).getUser())) {
            return;
        }

        // The user is cleared before anything else, so a repeat call returns at the guard above.
        DataSharedPreferences.getInstance(DemoCache.getContext()).addUser("");
        Preferences.saveUserToken("");
        // IM 登出
        NimUIKit.logout();
        DemoCache.clear();
        // 清理拖拽气泡
        DropManager.getInstance().destroy();
        Intent intent = new Intent();
        intent.setClass(DemoCache.getContext(), LoginActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, and DemoCache's context is not shown to be one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DemoCache.getContext().startActivity(intent);

    }

    public static void closeInputMethod(Activity context) {
        try {
            // getCurrentFocus returns null when no view has focus; the resulting exception lands
            // in the catch, which only logs it, so calling this with nothing focused is harmless.
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS：键盘非强制显示时将其隐藏
            imm.hideSoftInputFromWindow(context.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.d("", "关闭输入法异常");
        }
    }

    /**
     * 获取版本
     *
     * @param context
     * @return
     */
    public static String getCode(Context context) {
        try {
            // Reads versionName for this app's own package; any failure is printed and the method
            // returns an empty string instead of throwing.
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
