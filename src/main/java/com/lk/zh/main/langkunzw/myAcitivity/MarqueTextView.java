/*
 * Reports itself as focused at all times, so the marquee, which a TextView scrolls only while
 * focused, keeps running when another view holds focus.
 */
package com.lk.zh.main.langkunzw.myAcitivity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直处于获得焦点状态的TextView，跑马灯不会因失去焦点而停下。
 */
public class MarqueTextView extends TextView {

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
