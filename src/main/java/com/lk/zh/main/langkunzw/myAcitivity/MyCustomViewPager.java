/*
 * Disables drag paging. Returning false from both touch callbacks means the pager never intercepts
 * its pages' gestures and never scrolls under a finger, so only code, such as a tab selection,
 * changes the page.
 */
package com.lk.zh.main.langkunzw.myAcitivity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手指左右滑动翻页的ViewPager：页面里是可拖动、可签字的文件，只通过上方的标签切换页面。
 */
public class MyCustomViewPager extends ViewPager {

    public MyCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
