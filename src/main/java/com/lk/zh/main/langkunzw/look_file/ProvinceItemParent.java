/*
 * Top level of the tree: each group row's children are CountyItemParent rows built from SUBNODE.
 * Binding adds an ORG_NAME label while a search is shown. Tapping a "p" row toggles its ID in the
 * shared Const.selected map, subject to the reviewer cap. There is no single-choice branch, so
 * Const.isSingleElection does not change how taps work at this level.
 */
package com.lk.zh.main.langkunzw.look_file;

import android.content.DialogInterface;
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

public class ProvinceItemParent extends TreeItemGroup<ListDataBean> {
    private boolean flag=false;
    /**
     * A private instance field here, but it still points to the one shared map in Const.
     */
    private HashMap<String, String> selected= Const.selected;
    @Override
    public List<TreeItem> initChildList(final ListDataBean data) {
        List<TreeItem> treeItems=ItemHelperFactory.createTreeItemList(data.getSUBNODE(),CountyItemParent.class,this);
        return treeItems;
    }
    @Override
    public int getLayoutId() {
        return R.layout.expandable_group_item2;
    }
    @Override
    public void onBindViewHolder(ViewHolder holder) {
        holder.setText(R.id.item_group_name,getData().getNAME());
        String p_o=getData().getP_O();
        if (getData().getSelect()==1){
            holder.setVisible(R.id.state,true);
        }
        // The ORG_NAME label appears only while Const.isSerach is true; non-"p" rows hide it again
        // below whatever that flag holds.
        if (Const.isSerach){
            holder.setVisible(R.id.org_name,true);
            holder.setText(R.id.org_name,getData().getORG_NAME());
        }
       // Non-"p" rows get a different head icon and hide both the state icon and the organisation
       // label.
       if ("p".equals(p_o)){
            holder.setImageResource(R.id.head,R.mipmap.icon_lianxiren);
        }else {
            holder.setImageResource(R.id.head, R.mipmap.lv1_bumen);
            holder.setVisible(R.id.state,false);
            holder.setVisible(R.id.org_name,false);
        }
        if (selected.containsKey(getData().getID())){
            holder.setImageResource(R.id.state,R.mipmap.select_pas);
        }else {
            holder.setImageResource(R.id.state,R.mipmap.select_def);
        }
    }
     @Override
    public void onClick(final ViewHolder viewHolder) {
        super.onClick(viewHolder);
        String p_o=getData().getP_O();
        int select=getData().getSelect();
        if (select!=1){
            if ("p".equals(p_o)){
                DialogTools.viewTel2(viewHolder.itemView.getContext(),R.layout.expandable_dialog,getData(), new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        return false;
                    }
                }).show();
            }
        }
        //点击改变flag的值
        flag=!flag;
        if ("p".equals(p_o)){
            // Toggle: a row already in the map is removed and the map is posted under "mailList0";
            // otherwise the row is added as long as the cap allows it.
            if (selected.containsKey(getData().getID())){
                selected.remove(getData().getID());
                EventBus.getDefault().postSticky(new MessageEvent<>("mailList0",selected));
            }else {
                if (Const.PAGE_SHENHE){
                    // list_num_sh needs a numeric first entry when PAGE_SHENHE is set. With "2"
                    // and the map at size 2, the row is not added and only the toast shows.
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
        // Rebinding refreshes the check icons at every level, since all of them read the same map.
        getItemManager().notifyDataChanged();

    }
}
