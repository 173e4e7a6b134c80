/*
 * Shows one item's detail page in a WebView. The URL is built from the inspectId extra, and the
 * stored token and an api-version header are sent with that load. A progress bar follows page-load
 * progress, and back or the home arrow finish with result code 2111.
 */
package com.lk.zh.main.langkunzw.work;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.utils.ServerSetting;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DuBanXqActivity extends AppCompatActivity {
    Toolbar toolbar;

    TextView maintitle;
    WebView webView;
    JSONObject user;
    String TOKEN;
    DataSharedPreferences sharedPreferences;
    /**
     * 进度条控件
     */
    private ProgressBar pbProgress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_du_ban_xq);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText("督办详情");
        try {
            user = new JSONObject(sharedPreferences.getUser());
            // If the stored user JSON can't be parsed or has no TOKEN, TOKEN stays null and that
            // null goes into the header map.
            TOKEN=user.getString("TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pbProgress = (ProgressBar) findViewById(R.id.pbProgress);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        // LOAD_NO_CACHE fetches from the network every time, so the page reflects the server's
        // current state.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pbProgress.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        Intent intent=getIntent();
        String inspectId=intent.getStringExtra("inspectId");
        Map<String, String> map = new HashMap<>();
        map.put("api-version","1");
        // These headers go only with this loadUrl call; later navigations inside the page do not
        // carry them.
        map.put("x-access-token",TOKEN);
        webView.loadUrl(ServerSetting.url("https://203.0.113.10:30811/app/inspect/getInfoById?inspectId="+inspectId),map);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(2111);
            finish();
        }
        // Returns true for every menu item, so all selections count as handled.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 2111 matches the request code the list screen starts this activity with.
            setResult(2111);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
