/* Stand-in for TreeRecyclerView (com.baozi.treerecyclerview), which the registry lacks: a RecyclerView
 * adapter over a tree of items. It shows the top items and, under each expanded group, its children;
 * a tap on a group expands or collapses it, then the item's onClick runs. In a GridLayoutManager each
 * row takes the item's span size, and each item sets its own offsets. */
package com.baozi.treerecyclerview.adpater;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.baozi.treerecyclerview.manager.ItemManager;

import java.util.ArrayList;
import java.util.List;

public class TreeRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final List<TreeItem> datas = new ArrayList<>();
    private final List<TreeItem> shown = new ArrayList<>();
    private final ItemManager itemManager = new ItemManager(this);
    private RecyclerView.ItemDecoration decoration;

    public void setDatas(List<TreeItem> datas) {
        this.datas.clear();
        if (datas != null) {
            this.datas.addAll(datas);
        }
        notifyDataChanged();
    }

    public ItemManager getItemManager() {
        return itemManager;
    }

    public void notifyDataChanged() {
        shown.clear();
        addShown(datas);
        notifyDataSetChanged();
    }

    private void addShown(List<TreeItem> items) {
        for (TreeItem item : items) {
            item.setItemManager(itemManager);
            shown.add(item);
            if (item instanceof TreeItemGroup && ((TreeItemGroup<?>) item).isExpand()) {
                addShown(((TreeItemGroup<?>) item).getChilds());
            }
        }
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public int getItemViewType(int position) {
        return shown.get(position).getLayoutId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                TreeItem item = shown.get(position);
                if (item instanceof TreeItemGroup) {
                    TreeItemGroup group = (TreeItemGroup) item;
                    group.setExpand(!group.isExpand());
                }
                item.onClick(holder);
                notifyDataChanged();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        shown.get(position).onBindViewHolder(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int span = shown.get(position).getSpanSize();
                    return span <= 0 || span > grid.getSpanCount() ? grid.getSpanCount() : span;
                }
            });
        }
        decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position != RecyclerView.NO_POSITION && position < shown.size()) {
                    shown.get(position).getItemOffsets(outRect, (RecyclerView.LayoutParams) view.getLayoutParams(), position);
                }
            }
        };
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeItemDecoration(decoration);
    }
}
