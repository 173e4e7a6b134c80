/*
 * Callback told when a wheel view starts scrolling and when it stops.
 */
package com.lk.zh.main.langkunzw.utils.data;

public interface  OnWheelScrollListener {
    void onScrollingStarted(WheelView view);

    void onScrollingFinished(WheelView view);
}
