/* Stand-in for TreeRecyclerView (com.baozi.treerecyclerview), which the registry lacks: makes one item
 * of the given class per data object. */
package com.baozi.treerecyclerview.factory;

import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;

import java.util.ArrayList;
import java.util.List;

public class ItemHelperFactory {

    /** A null list gives no items. The class needs a public no-arg constructor. */
    @SuppressWarnings("unchecked")
    public static List<TreeItem> createTreeItemList(List list, Class<? extends TreeItem> cls, TreeItemGroup parent) {
        List<TreeItem> items = new ArrayList<>();
        if (list == null) {
            return items;
        }
        for (Object data : list) {
            TreeItem item;
            try {
                item = cls.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("cannot create " + cls.getName(), e);
            }
            item.setData(data);
            if (parent != null) {
                item.setItemManager(parent.getItemManager());
            }
            items.add(item);
        }
        return items;
    }
}
