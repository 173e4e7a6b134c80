/*
 * Second level of the tree: one group row for each SUBNODE entry of a ProvinceItemParent, whose
 * own children are CountyItemParent2 rows made from its data's SUBNODE list. Binding takes the
 * row's appearance from the bean and from the shared Const.selected map. A tap on a "p" row edits
 * that map, posts it as a sticky event and triggers a rebind of all rows.
 */
package com.lk.zh.main.langkunzw.look_file;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.KeyEvent;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.view.DialogTools;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CountyItemParent extends TreeItemGroup<ListDataBean> {

    private boolean flag=false;
    public static HashMap<String, String> selected= Const.selected;
    /**
     * Holds the bean's select value from the latest bind; onClick reads this copy instead of the
     * bean, so it reflects the data this item was last bound with.
     */
    private int mSelect;

    @Override
    public List<TreeItem> initChildList(ListDataBean data) {
        // ItemHelperFactory wraps each child bean in a CountyItemParent2 with this item as parent;
        // each SUBNODE nesting becomes one more tree level.
        List<TreeItem> treeItems= ItemHelperFactory.createTreeItemList(data.getSUBNODE(),CountyItemParent2.class,this);
        return treeItems;
    }
    @Override
    public int getLayoutId() {
        return R.layout.expandable_child_item2;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder) {
        holder.setText(R.id.item_child_name,getData().getNAME());
        String p_o=getData().getP_O();
        mSelect=getData().getSelect();
        if (mSelect==1){
            holder.setVisible(R.id.state,true);
        }
        if ("p".equals(p_o)){
            holder.setImageResource(R.id.head,R.mipmap.lv2_renyuan);
            holder.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), R.id.item_child_name);
            if ( "0".equals(getData().getISLOGIN())&&mSelect==1){
                holder.setTextColor(R.id.item_child_name,0xffC9C9C9);//未登录
            }else {
                holder.setTextColor(R.id.item_child_name,0x8A000000);
            }
        }else {
            holder.setImageResource(R.id.head, R.mipmap.lv2_bumen);
            holder.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), R.id.item_child_name);
            holder.setVisible(R.id.state,false);
        }
        // The check icon depends only on whether the row's ID is in the shared map, so a change
        // made at any level shows up here after the rebind.
        if (selected.containsKey(getData().getID())){
            holder.setImageResource(R.id.state,R.mipmap.select_pas);
        }else {
            holder.setImageResource(R.id.state,R.mipmap.select_def);
        }
    }

    @Override
    public void onClick(final ViewHolder viewHolder) {
        String p_o=getData().getP_O();
        if (mSelect!=1){
            if ("p".equals(p_o)){
                DialogTools.viewTel2(viewHolder.itemView.getContext(),R.layout.expandable_dialog,getData(), new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        //重写按键返回监听
                        return false;
                    }
                }).show();
            }
        }
       //点击改变flag的值
        flag=!flag;
        if ("p".equals(p_o)){
            // Single mode always replaces the whole selection with this row and posts "mailList2";
            // tapping the same row again keeps it selected.
            if (Const.isSingleElection){//单选
                selected.clear();
                selected.put(getData().getID(),getData().getNAME());
                EventBus.getDefault().postSticky(new MessageEvent<>("mailList2",selected));
            }else {//多选
                // In multi mode a removal posts under the tag "mailList" and an addition under
                // "flag", so receivers can tell the two apart by the tag.
                if (selected.containsKey(getData().getID())){
                    selected.remove(getData().getID());
                    EventBus.getDefault().postSticky(new MessageEvent<>("mailList",selected));
                }else {
                    if (Const.PAGE_SHENHE){
                        // When PAGE_SHENHE is set, list_num_sh must hold a numeric first entry, or
                        // get or parseInt throws. With a cap of "2", a third distinct row gets
                        // only the toast and the map stays at two.
                        if (selected.size()<Integer.parseInt(Const.list_num_sh.get(0))){
                            selected.put(getData().getID(),getData().getNAME());
                            EventBus.getDefault().postSticky(new MessageEvent<>("flag",selected));
                        }else {
                            ToastUtils.show("审核人员不能超过"+Const.list_num_sh.get(0)+"位");
                        }
                    }else {
                        selected.put(getData().getID(),getData().getNAME());
                        EventBus.getDefault().postSticky(new MessageEvent<>("flag",selected));
                    }
                }
            }
        }

        //刷新适配器
        getItemManager().notifyDataChanged();

    }
}
