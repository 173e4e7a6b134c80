/*
 * Blinks a view with a looping alpha animation and stops it by clearing the view's animation. Both
 * calls ignore a null view. colorFlick builds a separate red-outlined rectangle drawable.
 */
package com.lk.zh.main.langkunzw.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class Flick {
    public static void startFlick(View view) {
        if (null == view) {
            return;
        }
        // Fades from opaque to transparent in 500 ms and REVERSE plays it back, so one blink lasts
        // 1000 ms and repeats until stopFlick.
        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(alphaAnimation);
    }

    public static void stopFlick(View view) {
        if (null == view) {
            return;
        }
        view.clearAnimation();
    }

    /**
     * Returns a new rectangle each call with only a 3 px red stroke set.
     */
    public static GradientDrawable colorFlick(){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(3, Color.RED);
        return drawable;
    }

}
