/* Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit), which the registry lacks: a RecyclerView
 * holder that finds (and caches) the views of its item by id. */
package com.netease.nim.uikit.common.ui.recyclerview.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View view) {
        super(view);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public BaseViewHolder setText(int viewId, String value) {
        ((TextView) getView(viewId)).setText(value);
        return this;
    }
}
