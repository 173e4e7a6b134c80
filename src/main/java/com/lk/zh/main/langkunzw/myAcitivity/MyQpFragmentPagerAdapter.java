/*
 * Serves pages directly from the list given to the constructor. Position n returns the n-th
 * fragment and the count is the list size, so the list order is the page order.
 */
package com.lk.zh.main.langkunzw.myAcitivity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 签批详情的页面适配器：按顺序给出传入的Fragment。
 */
public class MyQpFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    public MyQpFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
