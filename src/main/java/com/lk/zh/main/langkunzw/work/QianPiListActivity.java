/*
 * Shows received documents in two swipeable pages, one per status, with tabs above them. onCreate
 * reads the stored user JSON for its TOKEN and only then builds the tabs and pager, so a user
 * string that fails to parse leaves the screen with neither. Each page is a PlaceholderFragment
 * made with the same token, display settings and "receiveFile" kind, differing only by the status
 * code "03" or "04". Leaving through back or the toolbar up arrow returns result code 1950 to the
 * caller.
 */
package com.lk.zh.main.langkunzw.work;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.fgm.PlaceholderFragment;
import com.lk.zh.main.langkunzw.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QianPiListActivity extends AppCompatActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private DataSharedPreferences sharedPreferences;
    private String token;
    /**
     * Display settings read once from preferences and handed unchanged to every page.
     */
    private String[] display;
    private TextView maintitle;

    private JSONObject user;

    TabLayout mTabLayout;
    /**
     * Index of the most recently selected tab, written by mTabLayoutSelect.
     */
    int positionItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qian_pi_list);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        display = sharedPreferences.getDisplay();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText("收文签批");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getUser() must hold a JSON object with a TOKEN string; if parsing fails or the key is
        // missing, JSONException skips initView and no tabs or pages are built.
        try {
            user = new JSONObject(sharedPreferences.getUser());
            token = user.getString("TOKEN");
            initView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mTabLayout.setTabTextColors(Color.GRAY, Color.RED);
        initTab();
    }
    /**
     * The tags "03" and "04" match the status codes given to the pages in initViewPager, in the
     * same order.
     */
    private void initTab() {
        TabLayout.Tab mTab;
        mTab = mTabLayout.newTab();
        mTab.setText("未签批");
        mTab.setTag("03");
        mTabLayout.addTab(mTab);


        mTab = mTabLayout.newTab();
        mTab.setText("已签批");
        mTab.setTag("04");
        mTabLayout.addTab(mTab);

        // The listener is registered before the pager exists, so it also sees the selections made
        // while the tabs are linked to the pager.
        mTabLayout.addOnTabSelectedListener(new mTabLayoutSelect());
        initViewPager();
    }
    private void initViewPager() {
        List<Fragment> list = new ArrayList<>();
        list.add(PlaceholderFragment.newInstance(1, "03", token,display,"receiveFile"));
        list.add(PlaceholderFragment.newInstance(1, "04", token,display,"receiveFile"));
        ArrayList<String> listStr = new ArrayList<>();
        listStr.add("未审批");
        listStr.add("已审批");

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), list, listStr);
        mViewPager = (ViewPager) findViewById(R.id.container);
         mViewPager.setAdapter(mSectionsPagerAdapter);
         // setupWithViewPager links tab taps and swipes and refills the tabs from the adapter's
         // page titles, so the labels shown come from listStr rather than the texts set in
         // initTab.
         mTabLayout.setupWithViewPager(mViewPager);
         mTabLayout.setTabsFromPagerAdapter(mSectionsPagerAdapter);
    }
    /**
     * Pairs a fragment list with a title list; they must be the same length, because getCount
     * counts fragments while getPageTitle indexes titles by the same position.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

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

        /**
         * Returns the same title string as getPageTitle, not a tag or status code.
         */
        public String getPageId(int position) {
            return mTitles.get(position);
        }
    }
    /**
     * Keeps positionItem in step with the selected tab and hides the soft keyboard on every
     * switch.
     */
    private class mTabLayoutSelect implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            positionItem = tab.getPosition();
            Tools.closeInputMethod(QianPiListActivity.this);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets result 1950 and finishes, and the event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1950);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow also closes the keyboard before returning 1950, and the event is consumed
        // here.
        if (id == android.R.id.home) {
            Tools.closeInputMethod(QianPiListActivity.this);
            setResult(1950);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
