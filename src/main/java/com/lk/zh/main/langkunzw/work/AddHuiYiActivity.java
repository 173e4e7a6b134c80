/*
 * A form screen that collects a meeting's title, address, convener, time, type, SMS flag and
 * participants, then posts them as JSON to a server. Values build up in the shared param map:
 * picker results from onActivityResult add the convener and participants, and the upload click
 * validates the fields, adds the rest and sends the request with the stored token. The OkHttp
 * callback passes the status code and body to mHandler, which dismisses the loading dialog, shows
 * the server message and, on success, returns result code 1850 and finishes.
 */
package com.lk.zh.main.langkunzw.work;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.model.SerMap;
import com.lk.zh.main.langkunzw.select_adapter.GridAdapter;
import com.lk.zh.main.langkunzw.select_group.JianBaoSelectActivity;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ScreenInfo;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.utils.data.DataUtils;
import com.lk.zh.main.langkunzw.utils.data.JudgeDate;
import com.lk.zh.main.langkunzw.utils.data.WheelWeekMain;
import com.lk.zh.main.langkunzw.view.LoadingWindow;
import com.lk.zh.main.langkunzw.view.MyGridView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布会议通知
 */
public class AddHuiYiActivity extends AppCompatActivity implements View.OnClickListener {
    TextView maintitle;
    TextView upload;
    Toolbar toolbar;
    EditText title;
    EditText address;
    RelativeLayout huiyiriqi;
    RelativeLayout zhaojiren;
    RadioGroup dx_group;
    RadioButton group_putong;
    RadioButton group_shipin;
    RadioButton group_shi;
    RadioButton group_fou;
    RadioGroup group;
    MyGridView canhui;
    TextView FBRNAME;
    TextView HYRQ;
    TextView save_list;
    DataSharedPreferences sharedPreferences;
    LoadingWindow loading;
    String TOKEN;
    /**
     * Passed with the request as its OkHttp tag.
     */
    String TAG = AddHuiYiActivity.this.getClass().getSimpleName();
    /**
     * Kept for the activity's whole life, so keys put during one failed upload attempt stay for
     * the next. ZCR and joinPersons arrive only from picker results.
     */
    HashMap<String, Object> param = null;

    /**
     * OkHttp calls this on a background thread, so it only packages the result and hands it to
     * mHandler.
     */
    private Callback callBack = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // A network failure is posted as code 500, so an actual HTTP 500 reply ends in the
            // same toast.
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            msg.what = response.code();
            // The body is read to a string here, before it reaches the handler, because it can be
            // consumed only once.
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };

    //OkHttp请求回调处理--------------------------------------------------------------
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The loading dialog is dismissed before any branch, so it closes for every
                // outcome.
                loading.dissmiss();
                switch (msg.what) {
                    case 200:
                        // The body must be JSON with message and success. A missing key throws
                        // JSONException, which is printed, and no toast appears.
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        Toast.makeText(AddHuiYiActivity.this, jb.getString("message"), Toast.LENGTH_LONG).show();
                        if (jb.getBoolean("success")) {
                            setResult(1850);
                            finish();
                        }
                        break;
                    case 500:
                        Toast.makeText(AddHuiYiActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        // Any other status code is shown as a bare number.
                        Toast.makeText(AddHuiYiActivity.this, msg.what + "", Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Each participant item is a String[]. Element 0 is used as the key or id and element 1 as the
     * display value.
     */
    GridAdapter gridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_hui_yi);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        param = new HashMap<>();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText("发布会议通知");
        upload = (TextView) toolbar.findViewById(R.id.upload);
        upload.setOnClickListener(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loading = new LoadingWindow(this, R.style.loading);
        try {
            // If the stored user is not valid JSON or lacks TOKEN, TOKEN stays null.
            TOKEN = new JSONObject(sharedPreferences.getUser()).getString("TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView() {
        title = (EditText) findViewById(R.id.title);
        address = (EditText) findViewById(R.id.address);
        huiyiriqi = (RelativeLayout) findViewById(R.id.huiyiriqi);
        huiyiriqi.setOnClickListener(this);
        zhaojiren = (RelativeLayout) findViewById(R.id.zhaojiren);
        zhaojiren.setOnClickListener(this);
        group = (RadioGroup) findViewById(R.id.group);
        dx_group = (RadioGroup) findViewById(R.id.dx_group);
        group_putong = (RadioButton) findViewById(R.id.group_putong);
        // setCompoundDrawables uses the drawable's bounds, so each icon needs setBounds first,
        // here 70x70. group_putong and group_fou start with select_pas, and their partners start
        // with select_def.
        Drawable drawable1 = getResources().getDrawable(R.mipmap.select_pas);
        drawable1.setBounds(0, 0, 70, 70);
        group_putong.setCompoundDrawables(drawable1, null, null, null);
        group_shipin = (RadioButton) findViewById(R.id.group_shipin);
        Drawable drawable2 = getResources().getDrawable(R.mipmap.select_def);
        drawable2.setBounds(0, 0, 70, 70);
        group_shipin.setCompoundDrawables(drawable2, null, null, null);
        group_fou = (RadioButton) findViewById(R.id.group_fou);
        Drawable drawable3 = getResources().getDrawable(R.mipmap.select_pas);
        drawable3.setBounds(0, 0, 70, 70);
        group_fou.setCompoundDrawables(drawable3, null, null, null);
        group_shi = (RadioButton) findViewById(R.id.group_shi);
        Drawable drawable4 = getResources().getDrawable(R.mipmap.select_def);
        drawable4.setBounds(0, 0, 70, 70);
        group_shi.setCompoundDrawables(drawable4, null, null, null);
        // Swaps the two icons so that the checked button shows select_pas and the other shows
        // select_def.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.group_putong:
                        Drawable drawable1 = getResources().getDrawable(R.mipmap.select_pas);
                        drawable1.setBounds(0, 0, 70, 70);
                        group_putong.setCompoundDrawables(drawable1, null, null, null);
                        Drawable drawable2 = getResources().getDrawable(R.mipmap.select_def);
                        drawable2.setBounds(0, 0, 70, 70);
                        group_shipin.setCompoundDrawables(drawable2, null, null, null);
                        group_putong.setChecked(true);
                        break;
                    case R.id.group_shipin:
                        Drawable drawable3 = getResources().getDrawable(R.mipmap.select_def);
                        drawable3.setBounds(0, 0, 70, 70);
                        group_putong.setCompoundDrawables(drawable3, null, null, null);
                        Drawable drawable4 = getResources().getDrawable(R.mipmap.select_pas);
                        drawable4.setBounds(0, 0, 70, 70);
                        group_shipin.setCompoundDrawables(drawable4, null, null, null);
                        group_shipin.setChecked(true);
                        break;

                }
            }
        });
        // Same icon swap for the group_fou and group_shi pair, which decides smsNotify at upload.
        dx_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.group_fou:
                        Drawable drawable1 = getResources().getDrawable(R.mipmap.select_pas);
                        drawable1.setBounds(0, 0, 70, 70);
                        group_fou.setCompoundDrawables(drawable1, null, null, null);
                        Drawable drawable2 = getResources().getDrawable(R.mipmap.select_def);
                        drawable2.setBounds(0, 0, 70, 70);
                        group_shi.setCompoundDrawables(drawable2, null, null, null);
                        group_fou.setChecked(true);
                        break;
                    case R.id.group_shi:
                        Drawable drawable3 = getResources().getDrawable(R.mipmap.select_def);
                        drawable3.setBounds(0, 0, 70, 70);
                        group_fou.setCompoundDrawables(drawable3, null, null, null);
                        Drawable drawable4 = getResources().getDrawable(R.mipmap.select_pas);
                        drawable4.setBounds(0, 0, 70, 70);
                        group_shi.setCompoundDrawables(drawable4, null, null, null);
                        group_shi.setChecked(true);
                        break;

                }
            }
        });
        setPinnerAdapter();
        save_list = (TextView) findViewById(R.id.save_list);
        save_list.setOnClickListener(this);

        gridAdapter = new GridAdapter(this);
        canhui = (MyGridView) findViewById(R.id.canhui);
        canhui.setAdapter(gridAdapter);
        FBRNAME = (TextView) findViewById(R.id.FBRNAME);
        HYRQ = (TextView) findViewById(R.id.HYRQ);
    }

    private void setPinnerAdapter() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.huiyiriqi:    //会议时间
                showWeekBottoPopupWindow();
                break;
            case R.id.zhaojiren:    //选择召集人

                Intent fbIntent = new Intent();
                fbIntent.setClass(AddHuiYiActivity.this, JianBaoSelectActivity.class);
                // The picker gets memberAccounts 1. Its reply comes back in onActivityResult under
                // request 700.
                fbIntent.putExtra("memberAccounts", 1);
                fbIntent.putExtra("title", "选择召集人");
                startActivityForResult(fbIntent, 700);
                break;

            case R.id.save_list:    //写入参会人员

                Intent sendIntent = new Intent();
                sendIntent.setClass(AddHuiYiActivity.this, JianBaoSelectActivity.class);
                // Unlike the convener picker, this one gets memberAccounts 200. It also receives
                // the current participants as a serialized map from element 0 to element 1.
                sendIntent.putExtra("memberAccounts", 200);
                sendIntent.putExtra("title", "选择联系人");
                SerMap serMap = new SerMap();
                HashMap<String, String> memberAccounts = new HashMap<>();
                // The loop counts through getPeople() but reads each entry through getItem(i), so
                // both must index the same list.
                for (int i = 0; i < gridAdapter.getPeople().size(); i++) {
                    String str[] = (String[]) gridAdapter.getItem(i);
                    memberAccounts.put(str[0], str[1]);
                }
                serMap.setMap(memberAccounts);
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY", serMap);
                sendIntent.putExtras(bundle);
                startActivityForResult(sendIntent, 800);
                break;

            case R.id.upload:       //发布会议通知

                // The checks run in order: title, address, convener, time, then participants. The
                // first failure shows a toast and returns, and values already put stay in param.
                final String titleTet = title.getText().toString().trim();
                if (TextUtils.isEmpty(titleTet)) {
                    Toast.makeText(this, "请输入会议主题", Toast.LENGTH_SHORT).show();
                    return;
                }
                param.put("TITLE", titleTet);
                final String adrTxt = address.getText().toString().trim();
                if (TextUtils.isEmpty(adrTxt)) {
                    Toast.makeText(this, "请输入会议地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                param.put("SITE", adrTxt);
                // ZCR exists only after the convener picker returned at least one entry.
                if (!param.containsKey("ZCR")) {
                    Toast.makeText(this, "请选择召集人", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String hyrqTxt = HYRQ.getText().toString().trim();
                // The time counts as unset while the label still reads 请选择. After a pick, it holds
                // the picker's text.
                if ("请选择".equals(hyrqTxt)) {
                    Toast.makeText(this, "请选择会议时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                param.put("HYRQ", hyrqTxt);
                // TYPE is "2" when group_shipin is checked and "1" otherwise.
                if (group_shipin.isChecked()) {
                    param.put("TYPE", "2");
                } else {
                    param.put("TYPE", "1");
                }
                if (group_fou.isChecked()) {
                    // smsNotify is false only when group_fou is checked.
                    param.put("smsNotify", false);
                } else {
                    param.put("smsNotify", true);
                }

                // Participants are checked last, after TITLE, SITE, HYRQ, TYPE and smsNotify are
                // already in param.
                if (gridAdapter.getPeople().size() == 0) {
                    Toast.makeText(this, "请选择参会人员", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shown before the request. mHandler dismisses it when the reply or failure
                // arrives.
                loading.shows(R.string.loading);
                // The whole param map is serialized with Gson as the request body. TAG and TOKEN
                // are sent along, and the result goes to callBack.
                OkHttpUtils.getInstane().httpPost("https://203.0.113.10:30811/app/meet/save.do", Tools.gson.toJson(param), TAG, callBack, TOKEN);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    WheelWeekMain wheelWeekMainDate;
    public String beginTime;

    /**
     * Opens a date-time wheel popup at 90% of the screen width, centred over the form. It dims the
     * activity to 0.6 alpha, and the confirm button copies the picked time into HYRQ.
     */
    public void showWeekBottoPopupWindow() {
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Display defaultDisplay = manager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        // 利用layoutInflater获得View
        View view = LayoutInflater.from(this).inflate(R.layout.show_week_popup_window, null);

        final PopupWindow mPopupWindow = new PopupWindow(view, (int) (width * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);

        ScreenInfo screenInfoDate = new ScreenInfo(this);
        wheelWeekMainDate = new WheelWeekMain(view, true);
        wheelWeekMainDate.screenheight = screenInfoDate.getHeight();
        String time = Tools.currentMonth().toString();
        Calendar calendar = Calendar.getInstance();
        // If the text does not match the pattern or fails to parse, the calendar keeps the current
        // time.
        if (JudgeDate.isDate(time, "yyyy-MM-DD")) {
            try {
                calendar.setTime(new Date(time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, 0 to 11, and is passed to the picker unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        wheelWeekMainDate.initDateTimePicker(year, month, day, hours, minute);
        // 设置动画
        mPopupWindow.setAnimationStyle(R.style.AnimationPreview);

        // 设置其他的参数
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAtLocation(title, Gravity.CENTER, 0, 0);

        // Restores full opacity however the popup closes. The cancel and confirm buttons also
        // restore it themselves.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DataUtils.backgroundAlpha(1f, AddHuiYiActivity.this);
            }
        });

        DataUtils.backgroundAlpha(0.6f, this);

        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_ensure = (TextView) view.findViewById(R.id.tv_ensure);
        TextView tv_pop_title = (TextView) view.findViewById(R.id.tv_pop_title);
        tv_pop_title.setText("选择起始时间");
        tv_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 菜单退出
                mPopupWindow.dismiss();
                DataUtils.backgroundAlpha(1f, AddHuiYiActivity.this);
            }
        });

        tv_ensure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // beginTime and the HYRQ label both get the wheel's text, and the upload reads the
                // label.
                beginTime = wheelWeekMainDate.getTime().toString();
                HYRQ.setText(beginTime);
                mPopupWindow.dismiss();
                DataUtils.backgroundAlpha(1f, AddHuiYiActivity.this);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both requests act only on result code 300 with non-null data. GRIDNAME holds a JSON list
        // of String[] entries.
        switch (requestCode) {
            case 700://选择召集人
                if (resultCode == 300) {
                    if (data != null) {
                        Type type = new TypeToken<ArrayList<String[]>>() {
                        }.getType();
                        ArrayList<String[]> names = Tools.mGson().fromJson(data.getStringExtra("GRIDNAME"), type);
                        // Only the first entry is used: element 1 is shown as the convener, and
                        // element 0 becomes ZCR. An empty list leaves both unchanged.
                        if (names.size() > 0) {
                            String str[] = names.get(0);
                            FBRNAME.setText(str[1]);
                            param.put("ZCR", str[0]);
                        }
                    }
                }
                break;
            case 800://    选择参会人员
                if (resultCode == 300) {
                    if (data != null) {
                        if (data != null) {
                            // joinPersons comes from the JSON extra, and the grid is rebuilt from
                            // GRIDNAME. The sent list and the displayed list therefore come from
                            // the same picker result.
                            param.put("joinPersons", data.getStringArrayListExtra("JSON"));
                            gridAdapter.getPeople().clear();
                            Type type = new TypeToken<ArrayList<String[]>>() {
                            }.getType();
                            ArrayList<String[]> names = Tools.mGson().fromJson(data.getStringExtra("GRIDNAME"), type);
                            gridAdapter.setPeople(names);
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared map when the activity is destroyed.
        param.clear();
    }
}
