/*
 * Third level of the tree: group rows whose children are AreaItem leaves built from SUBNODE.
 * Binding and tapping follow the same flow as the other levels, through the shared Const.selected
 * map and sticky EventBus posts. Removals, single-mode picks and cancel all post under
 * "mailList2". cancel lets other code drop an ID and notify subscribers, but it does not rebind
 * any rows itself.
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

public class CountyItemParent2 extends TreeItemGroup<ListDataBean> {
    private boolean flag=false;
    /**
     * The same map instance as Const.selected, so edits made here are visible to every other level
     * and to cancel callers.
     */
    public static HashMap<String, String> selected= Const.selected;
    @Override
    public List<TreeItem> initChildList(ListDataBean data) {
        List<TreeItem> treeItems= ItemHelperFactory.createTreeItemList(data.getSUBNODE(),AreaItem.class,this);
        return treeItems;
    }
    @Override
    public int getLayoutId() {
        return R.layout.expandable_child_item3;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder) {
        holder.setText(R.id.item_child_name,getData().getNAME());
        String p_o=getData().getP_O();
        int select=getData().getSelect();

            // select equal to 1 shows the check-state icon; for non-"p" rows it is hidden again
            // below whatever select holds.
            if (select==1){
                holder.setVisible(R.id.state,true);
            }
        if ("p".equals(p_o)){
            holder.setImageResource(R.id.head,R.mipmap.lv2_renyuan);
            holder.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), R.id.item_child_name);
            if ( "0".equals(getData().getISLOGIN())&&select==1){
                holder.setTextColor(R.id.item_child_name,0xffC9C9C9);//未登录
            }else {
                holder.setTextColor(R.id.item_child_name,0x8A000000);
            }
        }else {
            holder.setImageResource(R.id.head, R.mipmap.lv2_bumen);
            holder.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), R.id.item_child_name);
            holder.setVisible(R.id.state,false);
        }
        // The icon reflects map membership at bind time; it only changes on screen after
        // notifyDataChanged causes a rebind.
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
        // The dialog only appears for "p" rows whose select is not 1; the selection toggle runs
        // whatever the dialog does.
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
        flag=!flag;
        if ("p".equals(p_o)){
            if (Const.isSingleElection){//单选
                selected.clear();
                selected.put(getData().getID(),getData().getNAME());
                EventBus.getDefault().postSticky(new MessageEvent<>("mailList2",selected));
            }else {//多选
                // A second tap on a selected row removes it and posts under the tag "mailList2",
                // the same tag a single-mode pick uses.
                if (selected.containsKey(getData().getID())){
                    selected.remove(getData().getID());
                    EventBus.getDefault().postSticky(new MessageEvent<>("mailList2",selected));
                }else {
                    if (Const.PAGE_SHENHE){
                        // The cap comes from the first entry of list_num_sh, parsed on every tap.
                        // For example, a cap of "1" allows one entry; any further distinct row is
                        // refused with a toast.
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
    /**
     * Removes the ID and posts the map under "mailList2"; if the ID is absent, the map is
     * unchanged but the event is still posted. There is no rebind here, so the check icons update
     * only on a later rebind.
     */
    public void cancel(String id){
        selected.remove(id);
        EventBus.getDefault().postSticky(new MessageEvent<>("mailList2",selected));
    }
}
