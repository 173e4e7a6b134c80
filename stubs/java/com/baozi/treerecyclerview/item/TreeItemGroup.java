/* Stand-in for TreeRecyclerView (com.baozi.treerecyclerview), which the registry lacks: a row with
 * children, built once from its data by initChildList and shown after it while expanded. */
package com.baozi.treerecyclerview.item;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeItemGroup<D> extends TreeItem<D> {
    private List<TreeItem> childs;
    private boolean isExpand;

    public abstract List<TreeItem> initChildList(D data);

    public List<TreeItem> getChilds() {
        if (childs == null) {
            childs = initChildList(getData());
            if (childs == null) {
                childs = new ArrayList<>();
            }
        }
        return childs;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
