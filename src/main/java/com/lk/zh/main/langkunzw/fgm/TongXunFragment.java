/*
 * Shows a contact tree in a six-column grid, built from a JSON string kept in shared preferences,
 * and opens the search, group and recent-contact screens from three clickable views. The view is
 * inflated and wired once and cached in a field. Later onCreateView calls detach it from its old
 * parent and return it as is. refreshData parses the stored string into Test, turns its list into
 * tree items with ProvinceItemParent as the item class, and attaches the adapter. onStop empties
 * the shared Const.selected collection.
 */
package com.lk.zh.main.langkunzw.fgm;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.lk.zh.main.langkunzw.QunZuActivity;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.SearchActivity;
import com.lk.zh.main.langkunzw.ZuiJinActivity;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.look_file.Const;
import com.lk.zh.main.langkunzw.look_file.ListDataBean;
import com.lk.zh.main.langkunzw.look_file.ProvinceItemParent;
import com.lk.zh.main.langkunzw.look_file.Test;

import java.util.List;

public class TongXunFragment extends Fragment implements View.OnClickListener{
    private View view;

    /**
     * Created with the fragment rather than the view, so it outlives view re-creation; refreshData
     * only replaces its data.
     */
    private TreeRecyclerAdapter treeRecyclerAdapter=new TreeRecyclerAdapter();
    private RecyclerView recyclerView;
    private DataSharedPreferences sharedPreferences;
    private LinearLayout qunzu_button;
    private LinearLayout zuijin;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate because refreshData reads it during the first onCreateView.
        sharedPreferences=DataSharedPreferences.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires listeners; later calls reuse the cached view and
        // skip refreshData.
        if(view==null) {
            view=inflater.inflate(R.layout.fragment_tongxun, container, false);
            TextView search = (TextView) view.findViewById(R.id.search);
            // Must run before refreshData, which sets the adapter on the recyclerView this method
            // looks up.
            settingView();
            Drawable drawable= getResources().getDrawable(R.mipmap.tongxun_search);
            drawable.setBounds(0, 0, 70, 70);//第一0是距左边距离，第二0是距上边距离，70分别是长宽
            search.setCompoundDrawables(drawable, null, null, null);//只放左边
            search.setOnClickListener(this);
            //选择群组联系人
            qunzu_button=(LinearLayout)view.findViewById(R.id.qunzu_button);
            qunzu_button.setOnClickListener(this);
            //常用联系人
            zuijin=(LinearLayout)view.findViewById(R.id.zuijin);
            zuijin.setOnClickListener(this);
            refreshData();

        }
        // The cached view can still be attached to the container from an earlier creation, and
        // returning a view that already has a parent makes the add fail, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }
    private void settingView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.contentView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

    }
    public void refreshData() {
        String data3 = sharedPreferences.getData3();
        // TextUtils.isEmpty covers both null and "", so with nothing stored no adapter is attached
        // and the list stays blank.
        if(!TextUtils.isEmpty(data3)){
            Test test= JSON.parseObject(data3,Test.class);

            List<ListDataBean> listData = test.getListData();
            // The third argument is passed as null.
            treeRecyclerAdapter.setDatas(ItemHelperFactory.createTreeItemList(listData, ProvinceItemParent.class, null));
            recyclerView.setAdapter(treeRecyclerAdapter);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search://跳到搜索页面
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;

            case R.id.qunzu_button://选择群组
                startActivity(new Intent(getActivity(), QunZuActivity.class));
                break;
            case R.id.zuijin://常用联系人
                startActivity(new Intent(getActivity(), ZuiJinActivity.class));
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs every time the fragment stops, so entries in Const.selected do not persist past
        // this point.
        Const.selected.clear();
    }
}
