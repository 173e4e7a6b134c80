/*
 * Fills a RecyclerView grid from parallel arrays of labels and background image resources, one
 * cell per entry of data, and shows a badge carrying QiPaoData on the first cell only.
 */
package com.lk.zh.main.langkunzw.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.holder.SupervisionAssessmentHolder;

public class RecyclerGridAdapter extends RecyclerView.Adapter<SupervisionAssessmentHolder> {
    private Context mContext;
    private LayoutInflater inf;
    private String[] data;
    private int[] imgData;
    /**
     * Badge text for cell 0; the value "0" hides the badge, and it must not be null because equals
     * is called on it.
     */
    private String QiPaoData;

    public RecyclerGridAdapter(Context mContext, String[] data, int[] imgData,String QiPaoData) {
        this.mContext = mContext;
        this.data = data;
        this.imgData = imgData;
        this.QiPaoData=QiPaoData;
        inf = LayoutInflater.from(mContext);
    }

    @Override
    public SupervisionAssessmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the cell the RecyclerView's layout params
        // without attaching it here.
        View v = inf.inflate(R.layout.item_supervision_assessment, parent, false);
        SupervisionAssessmentHolder hold = new SupervisionAssessmentHolder(v);
        return hold;
    }
    @Override
    public void onBindViewHolder(SupervisionAssessmentHolder holder, int position) {
        if (holder == null) {
            return;
        } else {
            // Other cells hide the badge explicitly because a holder that last showed cell 0 may
            // be rebound to another position. imgData needs at least data.length entries.
            if (position==0){
                holder.tv_text.setText(data[position]);
                holder.iv_image.setBackgroundResource(imgData[position]);
                if(QiPaoData.equals("0")){
                    holder.ducha_check.setVisibility(View.GONE);
                }else{
                    holder.ducha_check.setVisibility(View.VISIBLE);
                    holder.ducha_check.setText(QiPaoData);
                }
            }else{
                holder.tv_text.setText(data[position]);
                holder.iv_image.setBackgroundResource(imgData[position]);
                holder.ducha_check.setVisibility(View.GONE);
            }


        }

    }

    @Override
    public int getItemCount() {
        return data.length;
    }
}
