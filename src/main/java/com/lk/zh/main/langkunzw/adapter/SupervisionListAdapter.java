/*
 * Binds supervision task records to rows with a title, two status icons driven by YQCOUNT and
 * WBJCOUNT, and four hq markers whose visibility is chosen by RWJJCDID. A gone flag, set through
 * setGone, hides view and ll_mark on every row. getItem and getItemId carry no data, so callers
 * read records through getMap().
 */
package com.lk.zh.main.langkunzw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lk.zh.main.langkunzw.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupervisionListAdapter extends BaseAdapter {

    JSONArray map = null;
    private Context context;
    /**
     * Read on each bind, so a change reaches rows as they are next drawn, once the list is
     * refreshed.
     */
    private boolean gone=false;

    public SupervisionListAdapter(Context context) {
        this.context = context;
        map = new JSONArray();
    }

    public void setMap(JSONArray map) {
        this.map = map;
    }

    public JSONArray getMap() {
        return map;
    }

    public void setGone(boolean bool) {
        gone = bool;
    }

    @Override
    public int getCount() {
        return map.length();
    }

    @Override
    public Object getItem(int i) {
        // Always null, and getItemId is always 0, so an item click cannot identify its record
        // through these; use getMap() with the position instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        holder viewHolder = null;
        if (view == null) {
            viewHolder = new holder();
            view = LayoutInflater.from(context).inflate(R.layout.supervision_list_item, null);
            viewHolder.tv_content = view.findViewById(R.id.tv_content);
            viewHolder.red = view.findViewById(R.id.red);
            viewHolder.view = view.findViewById(R.id.view);
            viewHolder.green = view.findViewById(R.id.green);
            viewHolder.hq_1 = view.findViewById(R.id.hq_1);
            viewHolder.hq_2 = view.findViewById(R.id.hq_2);
            viewHolder.hq_3 = view.findViewById(R.id.hq_3);
            viewHolder.hq_4 = view.findViewById(R.id.hq_4);
            viewHolder.ll_mark = view.findViewById(R.id.ll_mark);
            view.setTag(viewHolder);
        } else {
            viewHolder = (holder) view.getTag();
        }
        // Applied before parsing so the flag holds even if the JSON below fails. ll_mark becomes
        // INVISIBLE and keeps its space, while view becomes GONE and collapses.
        if (gone) {
            viewHolder.view.setVisibility(View.GONE);
            viewHolder.ll_mark.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.view.setVisibility(View.VISIBLE);
            viewHolder.ll_mark.setVisibility(View.VISIBLE);
        }
        try {
            JSONObject jsonObject = map.getJSONObject(i);
            // A JSON null title becomes the non-empty text "null"; only a truly empty string takes
            // the else branch.
            if(!TextUtils.isEmpty(jsonObject.get("TITLE").toString())){
                viewHolder.tv_content.setText(jsonObject.get("TITLE").toString());
            }else{
                viewHolder.tv_content.setText("");
            }
            // The (int) casts unbox, so each of these values must have been parsed as an Integer.
            int yqcount = (int) jsonObject.get("YQCOUNT");
            int wbj = (int) jsonObject.get("WBJCOUNT");
            int rwj = (int) jsonObject.get("RWJJCDID");

            // For example, YQCOUNT 3 shows icon_yuqi and 0 shows icon_yuqi_no; for WBJCOUNT a
            // positive count picks the _no icon, so 2 gives icon_wancheng_no and 0 gives
            // icon_wancheng.
            if (yqcount>0){
                viewHolder.red.setBackgroundResource(R.mipmap.icon_yuqi);
            }else{
                viewHolder.red.setBackgroundResource(R.mipmap.icon_yuqi_no);
            }
            if (wbj>0){
                viewHolder.green.setBackgroundResource(R.mipmap.icon_wancheng_no);
            }else{
                viewHolder.green.setBackgroundResource(R.mipmap.icon_wancheng);
            }
            //判断汇期
            switch (rwj) {
                // Visible markers per value: 1 and 6 show hq_2 to hq_4, 3 and 8 show hq_3 and
                // hq_4, 4 shows all four, and 5 shows only hq_4. INVISIBLE keeps each hidden
                // marker's slot, so visible ones stay in place. Any other value has no case and
                // leaves the markers as the recycled or freshly inflated row had them.
                case 1:
                    viewHolder.hq_1.setVisibility(View.INVISIBLE);
                    viewHolder.hq_2.setVisibility(View.VISIBLE);
                    viewHolder.hq_3.setVisibility(View.VISIBLE);
                    viewHolder.hq_4.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    viewHolder.hq_1.setVisibility(View.INVISIBLE);
                    viewHolder.hq_2.setVisibility(View.INVISIBLE);
                    viewHolder.hq_3.setVisibility(View.VISIBLE);
                    viewHolder.hq_4.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    viewHolder.hq_1.setVisibility(View.VISIBLE);
                    viewHolder.hq_2.setVisibility(View.VISIBLE);
                    viewHolder.hq_3.setVisibility(View.VISIBLE);
                    viewHolder.hq_4.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    viewHolder.hq_1.setVisibility(View.INVISIBLE);
                    viewHolder.hq_2.setVisibility(View.INVISIBLE);
                    viewHolder.hq_3.setVisibility(View.INVISIBLE);
                    viewHolder.hq_4.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    viewHolder.hq_1.setVisibility(View.INVISIBLE);
                    viewHolder.hq_2.setVisibility(View.VISIBLE);
                    viewHolder.hq_3.setVisibility(View.VISIBLE);
                    viewHolder.hq_4.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    viewHolder.hq_1.setVisibility(View.INVISIBLE);
                    viewHolder.hq_2.setVisibility(View.INVISIBLE);
                    viewHolder.hq_3.setVisibility(View.VISIBLE);
                    viewHolder.hq_4.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (JSONException e) {
            // A missing key stops binding, so later views keep the recycled row's earlier state.
            e.printStackTrace();
        }
        return view;
    }

    class holder {

        TextView tv_content;
        ImageView red;
        View view;
        ImageView green;
        ImageView hq_1, hq_2, hq_3, hq_4;
        LinearLayout ll_mark;
    }
}
