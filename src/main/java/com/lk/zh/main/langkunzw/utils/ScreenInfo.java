/*
 * Records the display height in pixels once, at construction; later rotations do not update the
 * stored value.
 */
package com.lk.zh.main.langkunzw.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {

    private int height;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        height = metric.heightPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public int getHeight() {
        return height;
    }
}
