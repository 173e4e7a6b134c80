/*
 * Fetches one document's detail record over HTTP and shows its fields in a form with one editable
 * text box. newInstance packs the token and the DDJD and DJLX values into the arguments.
 * onCreateView reads them on its first run and starts a request every time it runs. The OkHttp
 * callback forwards the status code and body to a Handler, which fills the widgets or reacts to
 * the code. The host reads the edited text back through getEditText.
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
import android.widget.TextView;

import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.view.DialogTools;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WenJianBlFragment_q extends BaseFragment {
    private String TAG = "WenJianBlFragment_q";
    private View view;
    private String DJLX;
    private String DDJD;
    private String Token;

    private TextView text_yzh, riqi, lwdw, lwwh, dengji, biaoti, nbyj, text_cb;
    private EditText edit_nbyj;

    AlertDialog alertDialog;

    /**
     * Stores the three strings under the keys "TOKEN", "DDJD" and "DJLX", which onCreateView reads
     * back, so the keys in both places must match.
     */
    public static WenJianBlFragment_q newInstance(String TOKEN, String DDJD, String DJLX) {
        WenJianBlFragment_q fragment = new WenJianBlFragment_q();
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
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so the widgets are looked up and the arguments
        // read only on the first call; later calls reuse them.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_quweiban,container, false);
            text_yzh = (TextView) view.findViewById(R.id.text_yzh);
            riqi = (TextView) view.findViewById(R.id.riqi);
            lwdw = (TextView) view.findViewById(R.id.lwdw);
            lwwh = (TextView) view.findViewById(R.id.lwwh);
            dengji = (TextView) view.findViewById(R.id.dengji);
            biaoti = (TextView) view.findViewById(R.id.biaoti);
            nbyj = (TextView) view.findViewById(R.id.nbyj);
            edit_nbyj = (EditText) view.findViewById(R.id.edit_nbyj);
            text_cb = (TextView) view.findViewById(R.id.text_cb);
            Bundle bundle = getArguments();
            Token = bundle.getString("TOKEN");
            DDJD = bundle.getString("DDJD");
            DJLX = bundle.getString("DJLX");
        }
        // This call sits outside the null check, so every onCreateView sends a new request and
        // refreshes the fields with fresh server data.
        getDetailData();
        return view;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    try {
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        // Fields are filled only when "success" is true; a false flag leaves the
                        // form as it was, and a parse error is printed and dropped.
                        if (jb.getBoolean("success")) {
                            JSONObject jb_detaile = jb.getJSONObject("data").getJSONObject("docInfo");
                            text_yzh.setText("运转号:" + jb_detaile.getString("YZH"));
                            riqi.setText(jb_detaile.getString("DJRQ"));
                            lwdw.setText(jb_detaile.getString("LWDW"));
                            lwwh.setText(jb_detaile.getString("LWZH"));
                            // org.json's getString turns a JSON null into the text "null", so that
                            // text and an empty string both leave the field blank.
                            if ("null".equals(jb_detaile.getString("WJLX")) || jb_detaile.getString("WJLX").isEmpty()) {
                                dengji.setText("");
                            } else {
                                dengji.setText(jb_detaile.getString("WJLX"));
                            }
                            biaoti.setText(jb_detaile.getString("WJBT"));
                            // NBYJ goes into the editable box, not the nbyj label, so the user
                            // edits the server's text and getEditText returns the result.
                            edit_nbyj.setText(jb_detaile.getString("NBYJ"));
                            text_cb.setText(jb_detaile.getString("CB"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 500:
                    ToastUtils.show("获取数据失败,请稍后再试");
                    break;
                case 307:
                    ToastUtils.show("网络异常");
                    break;
                // For 301 a login dialog is shown; the key listener returns false, so keys such as
                // Back keep their default behaviour.
                case 301:
                    alertDialog = DialogTools.LoginAgain(getActivity(), new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return false;
                        }
                    });
                    alertDialog.show();
                    break;
                default:
                    // Any other status is shown as the bare number, for example "404".
                    ToastUtils.show(msg.what + "");
                    break;
            }
        }
    };

    private void getDetailData() {
        OkHttpUtils.getInstane().httpGetXq("https://203.0.113.10:30811/app/zfbdocApp/docInfo.do", TAG, DJLX, DDJD, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // obtainMessage takes a pooled Message that already targets this handler.
                Message msg = handler.obtainMessage();
                msg.what = response.code();
                // string() reads the whole body on this background thread; the code is forwarded
                // for every status, so the handler alone decides what to do.
                msg.obj = response.body().string();
                handler.sendMessage(msg);
                call.cancel();
            }
        }, Token);
    }

    /**
     * edit_nbyj is assigned in onCreateView, so call this only after the view has been created.
     */
    public String getEditText() {
        return edit_nbyj.getText().toString();
    }
}
