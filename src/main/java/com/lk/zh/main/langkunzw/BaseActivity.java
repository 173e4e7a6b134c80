/*
 * Template activity: onCreate sets the layout id returned by intiLayout, then calls initView and
 * then initData, so views exist before data fills them.
 */
package com.lk.zh.main.langkunzw;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 子类给出布局，再依次初始化控件和数据
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(intiLayout());
        initView();
        initData();
    }

    protected abstract int intiLayout();

    protected abstract void initView();

    protected abstract void initData();
}
