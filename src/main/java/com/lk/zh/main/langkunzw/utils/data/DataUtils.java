/*
 * Changes the alpha of the activity's whole window; the attributes must be written back with
 * setAttributes for the change to apply.
 */
package com.lk.zh.main.langkunzw.utils.data;

import android.app.Activity;
import android.view.WindowManager;

public class DataUtils {

    /**
     * 设置窗口背景透明度（弹窗时变暗，关闭时恢复 1f）
     */
    public static void backgroundAlpha(float bgAlpha, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }
}
