/*
 * Returns the device brand string from Android's Build.BRAND constant.
 */
package com.lk.zh.main.langkunzw.utils;

import android.os.Build;

public class SystemUtil {
    /**
     * 获取手机品牌
     */
    public static String getDeviceBrand(){
        return Build.BRAND;
    }

}
