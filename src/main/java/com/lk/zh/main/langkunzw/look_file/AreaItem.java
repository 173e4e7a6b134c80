/*
 * Renders and handles taps for the innermost rows of the tree, which CountyItemParent2 builds from
 * its data's SUBNODE list. Binding reads the row's ListDataBean and the shared Const.selected map
 * to choose the head icon, typeface, text colour and check icon. A tap may open a dialog. It then
 * adds or removes the row's ID in that same map and posts the whole map as a sticky EventBus
 * event. Last, it asks the item manager to rebind, so every row's check icon reflects the change.
 */
package com.lk.zh.main.langkunzw.look_file;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.item.TreeItem;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.view.DialogTools;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AreaItem extends TreeItem<ListDataBean> {
    /**
     * Aliases the one map held in Const, so a change made through an item at any tree level is
     * seen by all of them; keys are row IDs and values are row names.
     */
    public static HashMap<String, String> selected= Const.selected;
    private boolean flag=false;
    @Override
    public int getLayoutId() {
        return R.layout.expandable_child_item4;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder) {
        holder.setText(R.id.item_child_name,getData().getNAME());
        String p_o=getData().getP_O();
        int select=getData().getSelect();
        // A select of 1 makes the check-state icon visible; rows whose P_O is not "p" hide it
        // again below.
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
   // The check icon follows membership in the shared map rather than any bean field, so it stays
   // correct after another row changes the selection and the manager rebinds.
   if (selected.containsKey(getData().getID())){
                holder.setImageResource(R.id.state,R.mipmap.select_pas);
            }else {
                holder.setImageResource(R.id.state,R.mipmap.select_def);
            }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, RecyclerView.LayoutParams layoutParams, int position) {
        super.getItemOffsets(outRect, layoutParams, position);
    }

    @Override
    public int getSpanSize() {
        return 6;
    }

    @Override
    public void onClick(final ViewHolder viewHolder) {
        super.onClick(viewHolder);
        String p_o=getData().getP_O();
        int select=getData().getSelect();
        // The contact dialog opens only for "p" rows whose select is not 1; the selection change
        // below runs either way.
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
        // Only "p" rows take part in selection. In single mode the map is emptied first, so it
        // ends with exactly this one entry. In multi mode a second tap on an already selected row
        // removes it and posts "mailList3".
        if ("p".equals(p_o)){
            if (Const.isSingleElection){//单选
                selected.clear();
                selected.put(getData().getID(),getData().getNAME());
                EventBus.getDefault().postSticky(new MessageEvent<>("mailList2",selected));
            }else {//多选
                if (selected.containsKey(getData().getID())){
                    selected.remove(getData().getID());
                    EventBus.getDefault().postSticky(new MessageEvent<>("mailList3",selected));
                }else {
                    if (Const.PAGE_SHENHE){
                        // With PAGE_SHENHE set, the first entry of list_num_sh caps the map size;
                        // it must exist and parse as an int, or this line throws. Example: with
                        // "3" and two entries, a third row is added; a tap on a fourth row only
                        // shows the toast.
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
