/*
 * Caches the icon, name and count views of one grid item, so a RecyclerView adapter can bind
 * recycled items without calling findViewById again. The casts assume the layout's ids refer to an
 * ImageView and two TextViews.
 */
package com.lk.zh.main.langkunzw.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lk.zh.main.langkunzw.R;

/**
 * 九宫格条目（item_supervision_assessment）：图标、名称、数量气泡
 */
public class SupervisionAssessmentHolder extends RecyclerView.ViewHolder {
    public ImageView iv_image;
    public TextView tv_text;
    public TextView ducha_check;

    public SupervisionAssessmentHolder(View itemView) {
        super(itemView);
        iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
        tv_text = (TextView) itemView.findViewById(R.id.tv_text);
        ducha_check = (TextView) itemView.findViewById(R.id.ducha_check);
    }
}
