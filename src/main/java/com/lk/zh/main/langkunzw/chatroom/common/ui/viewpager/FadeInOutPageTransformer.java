/*
 * Fades each ViewPager page by its offset from the centre: fully opaque at 0, fading in a straight
 * line toward ±1, and invisible beyond.
 */
package com.lk.zh.main.langkunzw.chatroom.common.ui.viewpager;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

public class FadeInOutPageTransformer implements ViewPager.PageTransformer {
    @SuppressLint("NewApi")
    @Override
    public void transformPage(View view, float position) {
        if (position < -1) {
            view.setAlpha(0);
        } else if (position < 0) {
            // For example, position -0.25 gives alpha 0.75.
            view.setAlpha(1 + position);
        } else if (position < 1) {
            view.setAlpha(1 - position);
        } else {
            view.setAlpha(0);
        }
    }
}
