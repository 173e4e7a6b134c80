/*
 * Shows the detail form of one document and, when its status allows, an editable proposed-opinion
 * field that the hosting activity reads through getEditText. newInstance packs the token, document
 * id and type into arguments. onCreateView inflates and binds the views once, reads those
 * arguments, and fetches the document info every time it is called. The response passes from the
 * OkHttp thread to the handler under its status code. On 200 with success, the handler fills the
 * text fields, loads the two comment images with Glide, and picks the read-only or editable
 * opinion view.
 */
package com.lk.zh.main.langkunzw.myAcitivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WenJianBlFragment extends BaseFragment {
    private String TAG = "WenJianBlFragment";
    private View view;
    private TextView bianhao,riqi,miji,fenshu,lwdw,lwwh,biaoti,nbyj;
    private EditText edit_nbyj;
    private ImageView pishi,zhuren;
    private MarqueTextView beizhu;
    /**
     * DDJD holds the document id that the activity passes as DJID.
     */
    private String Token,DDJD,DJLX;
    private LoadingWindow loading;
    AlertDialog alertDialog;

    /**
     * The argument keys set here must match the ones onCreateView reads back.
     */
    public static WenJianBlFragment newInstance(String TOKEN,String DDJD,String DJLX) {
        WenJianBlFragment fragment = new WenJianBlFragment();
        Bundle args = new Bundle();
        args.putString("TOKEN", TOKEN);
        args.putString("DDJD", DDJD);
        args.putString("DJLX", DJLX);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loading = new LoadingWindow(getActivity(), R.style.loading);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so later calls to onCreateView reuse the same
        // widgets and read the arguments only the first time.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_table, container, false);
            nbyj=(TextView)view.findViewById(R.id.nbyj);
            edit_nbyj=(EditText)view.findViewById(R.id.edit_nbyj);
            bianhao=(TextView)view.findViewById(R.id.bianhao);
            biaoti=(TextView)view.findViewById(R.id.biaoti);
            beizhu = (MarqueTextView) view.findViewById(R.id.beizhu);
            // A TextView marquee only scrolls while the view is selected.
            beizhu.setSelected(true);
            riqi= (TextView)view.findViewById(R.id.riqi);
            miji=(TextView)view.findViewById(R.id.miji);
            fenshu=(TextView)view.findViewById(R.id.fenshu);
            lwdw=(TextView)view.findViewById(R.id.lwdw);
            lwwh=(TextView)view.findViewById(R.id.lwwh);
            pishi=(ImageView) view.findViewById(R.id.pishi);
            zhuren=(ImageView) view.findViewById(R.id.zhuren);

            Bundle bundle = getArguments();
            Token = bundle.getString("TOKEN");
            DDJD =bundle.getString("DDJD");
            DJLX =bundle.getString("DJLX");
        }
        // This runs on every onCreateView call, so coming back to this page fetches the detail
        // again and refills the fields.
        getDetailData();
        return view;
    }

    //获取详情数据
    private void getDetailData() {
        OkHttpUtils.getInstane().httpGetXq("https://203.0.113.10:30811/app/zfbdocApp/docInfo.do", TAG,DJLX,DDJD, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is posted as 500 so it shows the same toast as a server error.
                handler.sendEmptyMessage(500);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = handler.obtainMessage();
                // Unlike the activity, this keeps the raw status code, so 200 is the success case
                // here.
                msg.what = response.code();
                msg.obj = response.body().string();
                handler.sendMessage(msg);
                call.cancel();
            }
        },Token);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The reply can arrive after the fragment is detached; getActivity is then null, and
            // Glide.with needs it.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 200:
                    try {
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        if(jb.getBoolean("success")){
                            // Every field is read with getString, which throws when a key is
                            // missing; the catch below then leaves the rest of the fields
                            // unfilled.
                            final JSONObject jb_detaile = jb.getJSONObject("data").getJSONObject("docInfo");
                            bianhao.setText("编号:" + jb_detaile.getString("YZH"));
                            riqi.setText("收文日期:" + jb_detaile.getString("DJRQ"));
                            fenshu.setText("份数:" + jb_detaile.getString("FS"));
                            // Only MJ "1" or "2" sets the secrecy text; any other value leaves
                            // miji as the layout set it.
                            if ("1".equals(jb_detaile.getString("MJ")))
                                miji.setText("密级:机密");
                            else if ("2".equals(jb_detaile.getString("MJ")))
                                miji.setText("密级:绝密");
                            lwdw.setText(jb_detaile.getString("LWDW"));
                            lwwh.setText(jb_detaile.getString("LWZH"));
                            biaoti.setText(jb_detaile.getString("WJBT"));
                            // org.json returns the text "null" from getString for a JSON null, so
                            // the images load only when a real value is present.
                            if(!"null".equals(jb_detaile.getString("YJLDPS"))){
                                Glide.with(getActivity()).load(jb_detaile.getString("YJLDPS")).into(pishi);
                            }
                            if(!"null".equals(jb_detaile.getString("EJLDPS"))){
                                Glide.with(getActivity()).load(jb_detaile.getString("EJLDPS")).into(zhuren);
                            }
                            //拟办意见：状态为1时可编辑
                            if(!"null".equals(jb_detaile.getString("NBYJ"))){
                                    // ZT "1" makes the opinion editable. For example, ZT "1" with
                                    // NBYJ "agree" hides the text view and puts "agree" in the
                                    // edit field. A null NBYJ skips this block, so both views keep
                                    // their layout visibility.
                                    if(jb_detaile.getString("ZT").equals("1")){//签批
                                        nbyj.setVisibility(View.GONE);
                                        edit_nbyj.setVisibility(View.VISIBLE);
                                        edit_nbyj.setText(jb_detaile.getString("NBYJ"));
                                    }else {
                                        nbyj.setVisibility(View.VISIBLE);
                                        edit_nbyj.setVisibility(View.GONE);
                                        nbyj.setText(jb_detaile.getString("NBYJ"));
                                    }
                            }

                            if(!"null".equals(jb_detaile.getString("REMARK")))
                                beizhu.setText(jb_detaile.getString("REMARK"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 307:
                    ToastUtils.show("网络异常");
                    break;
                case 301:
                    alertDialog = DialogTools.LoginAgain(getActivity(), new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return false;
                        }
                    });
                    alertDialog.show();
                    break;
                case 500:
                    ToastUtils.show("获取数据失败,请稍后再试");
                    break;
                default:
                    ToastUtils.show(msg.what+"");
                    break;
            }
        }};

    /**
     * Returns the edit field's current text even when it is hidden; edit_nbyj is bound in
     * onCreateView, which must have run first.
     */
    public String getEditText(){
        return edit_nbyj.getText().toString();
    }
}
