/*
 * Logs the user in with name and password, stores the returned user JSON, then logs into the
 * NimUIKit IM service before opening MainActivity. When stored user data already exists, onCreate
 * skips the form and goes straight to the IM login with the saved CONTACTS_ID and TOKEN. The HTTP
 * callback posts its code and body to mHandler. On success the handler saves the user, screen size
 * and token, then calls loginIm. Only loginIm's success callback starts MainActivity and finishes
 * this screen.
 */
package com.lk.zh.main.langkunzw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.preference.Preferences;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：已有登录用户时直接进入主页
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = "LoginActivity";
    EditText login_name, login_password;
    Button login_btn;
    DataSharedPreferences sharedPreferences;
    LoadingWindow loading;
    HashMap<String, String> param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        loading = new LoadingWindow(this, R.style.loading);
        login_name = (EditText) findViewById(R.id.login_name);
        login_password = (EditText) findViewById(R.id.login_password);
        login_btn = (Button) findViewById(R.id.login_btn);
        // The listener is attached before the stored-user check, so the form still works if the
        // automatic IM login fails.
        login_btn.setOnClickListener(this);
        //已登录，直接进入
        if (!TextUtils.isEmpty(sharedPreferences.getUser())) {
            try {
                JSONObject user = new JSONObject(sharedPreferences.getUser());
                loginIm(user.getString("CONTACTS_ID"), user.getString("TOKEN"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_btn) {
            // The name is trimmed, but the password is sent exactly as typed.
            String name = login_name.getText().toString().trim();
            String password = login_password.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show("请输入用户名");
                return;
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtils.show("请输入密码");
                return;
            }
            param = new HashMap<>();
            param.put("loginName", name);
            param.put("password", password);
            //个推clientId
            String clientId = sharedPreferences.getClient();
            if (!TextUtils.isEmpty(clientId)) {
                param.put("clientId", clientId);
            }
            Tools.closeInputMethod(this);
            loading.shows(R.string.logining);
            OkHttpUtils.getInstane().httpPost(Tools.LOGIN, param, TAG, callBack, "");
        }
    }

    private okhttp3.Callback callBack = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            msg.what = response.code();
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Loading is dismissed before the IM login starts, so no indicator covers that step.
            loading.dissmiss();
            switch (msg.what) {
                case 200:
                    try {
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        if (jb.getBoolean("success")) {
                            JSONObject user = jb.getJSONObject("data");
                            // Saved before the IM login, so the next launch takes the automatic
                            // path in onCreate even if the IM login fails.
                            sharedPreferences.addUser(user.toString());
                            //屏幕宽高
                            DisplayMetrics dm = getResources().getDisplayMetrics();
                            // Stored as a two-element string array in pixels, width first and then
                            // height.
                            sharedPreferences.addDisplay(new String[]{dm.widthPixels + "", dm.heightPixels + ""});
                            // The token is kept in two places: inside the user JSON and in
                            // Preferences.
                            Preferences.saveUserToken(user.getString("TOKEN"));
                            loginIm(user.getString("CONTACTS_ID"), user.getString("TOKEN"));
                        } else {
                            ToastUtils.show(jb.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 307:
                    ToastUtils.show("网络异常");
                    break;
                case 500:
                    ToastUtils.show(R.string.error_network);
                    break;
                // Any other status is shown as its bare code.
                default:
                    ToastUtils.show("" + msg.what);
                    break;
            }
        }
    };

    /**
     * 登录IM，成功后进入主页
     */
    private void loginIm(String account, String token) {
        // account is the contact id and token is the server token; the callback arrives
        // asynchronously.
        NimUIKit.login(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // finish removes the login screen from the back stack, so back from the main page
                // does not return here.
                finish();
            }

            @Override
            public void onFailed(int code) {
                // On failure the user stays on this screen with the error code shown; no retry is
                // made.
                ToastUtils.show("登录失败:" + code);
            }

            @Override
            public void onException(Throwable throwable) {
                ToastUtils.show(R.string.error_network);
            }
        });
    }
}
