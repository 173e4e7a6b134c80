/*
 * Binds a list of maps to item_supervision_assessment cells through SupervisionAssessmentHolder.
 * Each map supplies an image, a name text and an optional badge count. The adapter keeps the
 * caller's list by reference, so changes the caller makes to it appear after the caller notifies
 * the adapter.
 */
package com.lk.zh.main.langkunzw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.holder.SupervisionAssessmentHolder;

import java.util.List;
import java.util.Map;

/**
 * 监督考核
 */
public class GongzuoRecyclerGridAdapter extends RecyclerView.Adapter<SupervisionAssessmentHolder>{

    private Context mContext;
    /**
     * Each map must hold "code" and "name", since toString is called on both, and "img": a URL
     * string when menuType is "h5", otherwise an Integer drawable resource id.
     */
    private List<Map<String,Object>> list;
    private LayoutInflater inf;

    public GongzuoRecyclerGridAdapter(Context mContext,  List<Map<String,Object>> list){
        this.mContext = mContext;
        this.list = list;
        inf = LayoutInflater.from(mContext);
    }

    @Override
    public SupervisionAssessmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inf.inflate(R.layout.item_supervision_assessment, parent,false);
        return new SupervisionAssessmentHolder(v);
    }

    @Override
    public void onBindViewHolder(SupervisionAssessmentHolder holder, int position) {
        // Logs each bound item's code at error level; a map without "code" throws a
        // NullPointerException here before anything is bound.
        Log.e("GongzuoRecycler", list.get(position).get("code").toString());
        if (holder == null){
            return;
        }
        //设置类型图片
        if("h5".equals(list.get(position).get("menuType"))){
            String url = list.get(position).get("img").toString();
            Glide.with(mContext).load(url).into(holder.iv_image);
        }else{
            holder.iv_image.setBackgroundResource((Integer) list.get(position).get("img"));
        }


        //设置类型文字
        holder.tv_text.setText(list.get(position).get("name").toString());

        // badge must be an Integer when present. A value of 3 shows "3" on ducha_check, and null
        // or 0 hides it.
        if(list.get(position).get("badge")!=null && ((Integer) list.get(position).get("badge")).intValue()!=0){
            holder.ducha_check.setText(list.get(position).get("badge").toString());
            holder.ducha_check.setVisibility(View.VISIBLE);
        }else{
            holder.ducha_check.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null.
        return list.size();
    }
}
