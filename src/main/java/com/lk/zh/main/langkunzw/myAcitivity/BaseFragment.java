/*
 * Base for RxFragment screens that keeps an optional ButterKnife Unbinder set by subclasses and
 * releases it in onDestroy before the superclass teardown.
 */
package com.lk.zh.main.langkunzw.myAcitivity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.Unbinder;

import com.trello.rxlifecycle2.components.support.RxFragment;

public class BaseFragment extends RxFragment {

    private String TAG = "BaseFragment";
    private Unbinder unbinder;// 用于解绑ButterKnife

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public Unbinder getUnbinder() {
        return unbinder;
    }

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    @Override
    public void onDestroy() {
        // The unbinder is null when a subclass never called setUnbinder, so unbinding is skipped.
        if (getUnbinder() != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
