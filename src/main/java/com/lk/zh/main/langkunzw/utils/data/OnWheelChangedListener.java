/*
 * Callback that receives a wheel view together with its old and new values.
 */
package com.lk.zh.main.langkunzw.utils.data;

public interface  OnWheelChangedListener {
    void onChanged(WheelView view, int oldValue, int newValue);
}
