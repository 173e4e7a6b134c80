/*
 * Read-only image grid for a review screen that binds each path in the list to an image cell with
 * Glide. Unlike the editable photo adapter, it has a single view type and its count is exactly the
 * list size.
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
 * 审核页的汇报图片（只看，不能添加）
 */
public class ShPhotoAdapter extends RecyclerView.Adapter<ShPhotoAdapter.PhotoViewHolder> {

    /**
     * Kept by reference; the caller must notify the adapter after changing the list.
     */
    private ArrayList<String> photoPaths;
    private LayoutInflater inflater;
    private Context mContext;

    public ShPhotoAdapter(Context mContext, ArrayList<String> photoPaths) {
        this.mContext = mContext;
        this.photoPaths = photoPaths;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(inflater.inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // Glide loads the image asynchronously and ties the request to mContext's lifecycle.
        Glide.with(mContext).load(photoPaths.get(position)).into(holder.ivPhoto);
    }

    @Override
    public int getItemCount() {
        return photoPaths.size();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }
}
