/* Stand-in for TreeRecyclerView (com.baozi.treerecyclerview), which the registry lacks: one row of the
 * tree, holding its data and drawing itself into a ViewHolder of its own layout. */
package com.baozi.treerecyclerview.item;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.manager.ItemManager;

public abstract class TreeItem<D> {
    protected D data;
    private ItemManager itemManager;

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    /** The manager of the adapter showing this item (set when the item is shown). */
    public ItemManager getItemManager() {
        return itemManager;
    }

    public void setItemManager(ItemManager itemManager) {
        this.itemManager = itemManager;
    }

    public abstract int getLayoutId();

    public abstract void onBindViewHolder(ViewHolder holder);

    /** Columns this row takes in a GridLayoutManager; 0 means the whole row. */
    public int getSpanSize() {
        return 0;
    }

    /** Called after a tap on the row (a group has already been expanded or collapsed). */
    public void onClick(ViewHolder viewHolder) {
    }

    public void getItemOffsets(@NonNull Rect outRect, RecyclerView.LayoutParams layoutParams, int position) {
    }
}
