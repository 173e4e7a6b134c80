package com.lk.zh.main.langkunzw.pdf.utils;

import android.util.TypedValue;

import com.lk.zh.main.langkunzw.MyApplication;

/**
 * 描    述：view相关的工具辅助类
 */
public class ViewUtil {


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param dp                                    dp的值
     * @return                                      int
     */
    public static int dp2px(float dp) {
        // Truncates toward zero: 1.5 dp at density 1.5 is 2.25 px and becomes 2.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,
                MyApplication.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     *
     * @param px                                    px的值
     * @return                                      float
     */
    public static float px2dp(float px) {
        // Density scaling only, with no rounding: 3 px at density 2 gives 1.5 dp.
        final float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
        return (px / scale);
    }



    /**
     * sp转px
     *
     * @param sp sp值
     * @return px值
     */
    public static float sp2px(final float sp) {
        // Uses the user font scale on top of the density, so the result varies with system font
        // size.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                MyApplication.getInstance().getResources().getDisplayMetrics());
    }


    /**
     * px转sp
     *
     * @param px px值
     * @return sp值
     */
    public static float px2sp(float px){
        // scaledDensity contains the user font scale, so px2sp undoes sp2px.
        final float fontScale = MyApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return (px / fontScale);
    }


}
