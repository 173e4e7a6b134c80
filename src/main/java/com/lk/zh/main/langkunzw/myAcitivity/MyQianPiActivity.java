/*
 * Shows two list fragments under a tab bar. The constructor fixes the title, first flag, type and
 * tab labels. onCreate then builds fragments for flag and flag + 1 and pairs them with the labels
 * through SectionsPagerAdapter. Leaving by either the back key or the toolbar up arrow sets result
 * code 1950 before finishing.
 */
package com.lk.zh.main.langkunzw.myAcitivity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import com.lk.zh.main.langkunzw.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 收文审核：待审核(flag 1)、已审核(flag 2)两个列表；发文签批（QianPiFWListActivity）是同样的界面。
 * 列表打开详情用的是 Fragment 的 startActivityForResult，返回 2010 时由 MyQpListFragment 自己刷新。
 */
public class MyQianPiActivity extends AppCompatActivity {
    private TextView maintitle;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private final String title;
    private final int flag;
    private final String type;
    private final String[] tabs;

    /**
     * The system creates activities through the no-argument constructor, so the default values are
     * set here by delegation and the fields can stay final.
     */
    public MyQianPiActivity() {
        this("收文审核", 1, "receiveFile", "待审核", "已审核");
    }

    /**
     * @param flag 第一个列表的 flag，第二个列表是 flag + 1
     */
    protected MyQianPiActivity(String title, int flag, String type, String... tabs) {
        this.title = title;
        this.flag = flag;
        this.type = type;
        this.tabs = tabs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qian_pi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mTabLayout.setTabTextColors(Color.GRAY, Color.RED);
        mViewPager = (ViewPager) findViewById(R.id.container);

        // Order matters: position 0 is the flag list and position 1 is the flag + 1 list, matching
        // tabs[0] and tabs[1].
        List<Fragment> list = new ArrayList<>();
        list.add(MyQpListFragment.getInstance(flag, type));
        list.add(MyQpListFragment.getInstance(flag + 1, type));
        ArrayList<String> listStr = new ArrayList<>(Arrays.asList(tabs));
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(), list, listStr));
        // setupWithViewPager takes the tab titles from the adapter, so the adapter has to be set
        // first.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Pairs the fragment list and the title list by index; the page count comes from the fragments
     * alone.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragments;
        private ArrayList<String> mTitles;

        public SectionsPagerAdapter(FragmentManager fm, List<Fragment> fragments,
                                    ArrayList<String> titles) {
            super(fm);
            mFragments = fragments;
            mTitles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so the caller gets 1950 instead of the default canceled
        // result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1950);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow leaves the same way as the back key, with the same 1950 result.
        if (item.getItemId() == android.R.id.home) {
            setResult(1950);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
