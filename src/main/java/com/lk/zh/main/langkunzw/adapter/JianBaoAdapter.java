/*
 * Binds a JSONArray of report records to ListView rows. When type is "myJianbao", each row gets a
 * swipe delete button and a tap that opens JianBaoXqActivity; any other type gets a plain row with
 * no handlers. Listeners are attached once, when a row is inflated, and find their record through
 * the holder's position, which each bind rewrites. Delete removes the record locally, then posts
 * its id with token.
 */
package com.lk.zh.main.langkunzw.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lk.zh.main.langkunzw.JianBaoXqActivity;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.MyOkHttpHelper;
import com.lk.zh.main.langkunzw.utils.MyOkHttpInterface;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JianBaoAdapter extends BaseAdapter {
    Context context;
    JSONArray map = null;
    DataSharedPreferences sharedPreferences;
    String type;
    String token;
    /**
     * One map is reused by every delete click; each click overwrites its reportId entry just
     * before posting.
     */
    HashMap<String, String> param = new HashMap<>();

    public JianBaoAdapter(Context context, DataSharedPreferences sharedPreferences, String type, String token) {
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.type = type;
        this.token = token;
        map = new JSONArray();
    }

    public void setMap(JSONArray map) {
        this.map = map;
    }

    public JSONArray getMap() {
        return map;
    }

    @Override
    public int getCount() {
        return map.length();
    }

    @Override
    public Object getItem(int position) {
        // An index out of range or a non-object element is printed and yields null.
        try {
            return map.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the index, so records after a deleted one change id.
        return position;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        final ViewHolder mHodler;
        // Listeners are set only here and recycled rows keep them, so they read mHodler.position
        // at click time rather than the position captured when the row was created. type never
        // changes, so a recycled view always has the matching layout.
        if (convertView == null) {// 第一次创建
            mHodler = new ViewHolder();
            if ("myJianbao".equals(type)) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.jianbao_list_item, null);
                mHodler.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
                mHodler.item_jb = (LinearLayout) convertView.findViewById(R.id.item_jb);
                // This final copy is for the listener; the casts there expect the root of
                // jianbao_list_item to be a SwipeMenuLayout.
                final View itemView = convertView;
                mHodler.btnDelete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject jb=(JSONObject) getItem(mHodler.position);
                            param.put("reportId",jb.getString("REPORTID"));
                            // Only REVIEW "1" records can be deleted; for example, REVIEW "0"
                            // leaves the record in place, shows a toast and closes the menu.
                            if (jb.getString("REVIEW").equals("1")){
                                // Closing before removal keeps the reused row from staying open on
                                // the record that moves up into this index.
                                if (map.length() > 0) {
                                    ((SwipeMenuLayout) itemView).quickClose();
                                    map.remove(mHodler.position);
                                    notifyDataSetChanged();//刷新
                                }
                                // Sent after the local removal; the callbacks only show toasts and
                                // neither restore nor reload the list.
                                MyOkHttpHelper.httpPost(context, "https://203.0.113.10:30811/app/report/removeReport.do", token, param, new MyOkHttpInterface() {
                                    @Override
                                    public void onStart(Request<String, ? extends Request> request) {

                                    }

                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        ToastUtils.show("删除成功");
                                    }

                                    @Override
                                    public void onError(Response<String> response) {
                                        ToastUtils.show("网络异常");
                                    }
                                });
                            }else {
                                ToastUtils.show("仅可删除审核中状态汇报");
                                ((SwipeMenuLayout) itemView).quickClose();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                mHodler.item_jb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing REPORTID or REVIEW is printed and the activity still starts
                        // without those extras; context must be an Activity, whose
                        // onActivityResult receives request code 1750.
                        Intent intent = new Intent(context, JianBaoXqActivity.class);
                        try {
                            JSONObject jb=(JSONObject) getItem(mHodler.position);
                            intent.putExtra("REPORTID",jb.getString("REPORTID"));
                            intent.putExtra("REVIEW",jb.getString("REVIEW"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ((Activity) context).startActivityForResult(intent, 1750);
                    }
                });
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.jianbao_item_delete, null);
                mHodler.item_jb = (LinearLayout) convertView.findViewById(R.id.item_jb);
            }
            mHodler.title = (TextView) convertView.findViewById(R.id.title);
            mHodler.message = (TextView) convertView.findViewById(R.id.message);
            mHodler.time = (TextView) convertView.findViewById(R.id.time);
            mHodler.kan = (TextView) convertView.findViewById(R.id.kan);
            mHodler.zan = (TextView) convertView.findViewById(R.id.zan);
            mHodler.check = (TextView) convertView.findViewById(R.id.check);
            mHodler.state = (TextView) convertView.findViewById(R.id.state);
            convertView.setTag(mHodler);
        } else {
            // 取出holder
            mHodler = (ViewHolder) convertView.getTag();
        }
        // 记录当前绑定的位置，供点击事件使用
        mHodler.position = position;
        // A JSONException stops binding where it occurs, leaving later views with the text of the
        // record this recycled row showed before.
        try {
            JSONObject jsonObject = map.getJSONObject(position);
            mHodler.title.setText(jsonObject.get("TITLE").toString());
            mHodler.message.setText(jsonObject.get("DEPARTMENTNAME").toString());
            mHodler.time.setText(jsonObject.getString("SCRQ"));
            mHodler.kan.setText(jsonObject.getString("READCOUNT"));
            mHodler.zan.setText(jsonObject.getString("PRAISECOUNT"));
            // Only REVIEW "1" differs by owner: when FBR equals getUserID() it shows 审核中,
            // otherwise 待审核; "0" shows 已退回 either way.
            if (sharedPreferences.getUserID().equals(jsonObject.getString("FBR"))) {
                if (jsonObject.getString("REVIEW").equals("0")) {
                    mHodler.state.setText("已退回");
                } else if (jsonObject.getString("REVIEW").equals("1")) {
                    mHodler.state.setText("审核中");
                } else {
                    // Clearing the text stops a recycled row from keeping the previous record's
                    // label.
                    mHodler.state.setText("");
                }
            } else {
                if (jsonObject.getString("REVIEW").equals("0")) {
                    mHodler.state.setText("已退回");
                } else if (jsonObject.getString("REVIEW").equals("1")) {
                    mHodler.state.setText("待审核");
                } else {
                    mHodler.state.setText("");
                }
            }
            // The check view shows only when READSTATUS exists and equals 0; a missing key or any
            // other value hides it.
            if (jsonObject.has("READSTATUS")) {
                //READSTATUS 0：未阅读  1：已阅读
                if (jsonObject.getInt("READSTATUS") == 0) {
                    mHodler.check.setVisibility(View.VISIBLE);
                } else {
                    mHodler.check.setVisibility(View.GONE);
                }
            } else {
                mHodler.check.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * btnDelete stays null for the plain layout; position is rewritten on every bind for the click
     * listeners.
     */
    class ViewHolder {
        TextView title;
        TextView message;
        TextView time;
        TextView kan;
        TextView zan;
        TextView check;
        TextView state;
        LinearLayout item_jb;
        Button btnDelete;
        int position;
    }
}
