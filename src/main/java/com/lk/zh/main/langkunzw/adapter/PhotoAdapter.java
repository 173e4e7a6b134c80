/*
 * Grid adapter for picked photo paths, holding up to MAX photo cells plus a trailing add cell.
 * Item count and view type both come from the list size. The position just past the last photo is
 * the add cell, which exists only while fewer than MAX photos are held. The caller's list is kept
 * by reference, so changes made through getPhotoPaths show after a notify call.
 */
package com.lk.zh.main.langkunzw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lk.zh.main.langkunzw.R;

import java.util.ArrayList;

/**
 * 已选图片九宫格；不足 MAX 张时末尾多一个"添加"格（类型 TYPE_ADD）
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    private static final int TYPE_ADD = 1;
    private static final int TYPE_PHOTO = 2;
    /**
     * Photo count at which the add cell disappears.
     */
    private static final int MAX = 3;

    private ArrayList<String> photoPaths;
    private LayoutInflater inflater;
    private Context mContext;

    public PhotoAdapter(Context mContext, ArrayList<String> photoPaths) {
        this.mContext = mContext;
        this.photoPaths = photoPaths;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getPhotoPaths() {
        return photoPaths;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == TYPE_ADD) {
            itemView = inflater.inflate(R.layout.item_photo_add, parent, false);
        } else {
            itemView = inflater.inflate(R.layout.item_photo, parent, false);
        }
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // Add cells have nothing to bind; their layout is static.
        if (getItemViewType(position) == TYPE_PHOTO) {
            Glide.with(mContext).load(photoPaths.get(position)).into(holder.ivPhoto);
        }
    }

    @Override
    public int getItemCount() {
        int count = photoPaths.size();
        // For example, 2 photos give 3 items (2 photos plus the add cell), while 3 photos give 3
        // items and no add cell.
        return count < MAX ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // Once the list is full, no position reaches photoPaths.size(), so the add type never
        // appears.
        return position == photoPaths.size() ? TYPE_ADD : TYPE_PHOTO;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }
}
