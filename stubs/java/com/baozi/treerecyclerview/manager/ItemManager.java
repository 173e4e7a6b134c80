/* Stand-in for TreeRecyclerView (com.baozi.treerecyclerview), which the registry lacks: the items'
 * handle on their adapter, to redraw or empty the tree. */
package com.baozi.treerecyclerview.manager;

import com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter;

public class ItemManager {
    private final TreeRecyclerAdapter adapter;

    public ItemManager(TreeRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    /** Removes every item. */
    public void clean() {
        adapter.setDatas(null);
    }

    /** Rebuilds the shown rows (expanded groups and their children) and redraws them. */
    public void notifyDataChanged() {
        adapter.notifyDataChanged();
    }
}
