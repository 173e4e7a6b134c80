/*
 * Shows a server-hosted directory page for one catalogue id in a WebView. onCreate reads the mlid,
 * token and title extras from the Intent. The title goes to the toolbar text, and the id builds
 * the URL through the server-setting helper, which is loaded with version and token headers. Page
 * progress drives the progress bar, and both the toolbar up button and the hardware back key step
 * back through WebView history before closing.
 */
package com.lk.zh.main.langkunzw;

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

import com.lk.zh.main.langkunzw.utils.ServerSetting;
import com.lk.zh.main.langkunzw.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 松山概况目录页：按 mlid 加载目录详情网页，请求带 api-version 和 x-access-token 头。
 */
public class WebActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView maintitle;
    WebView webView;
    /**
     * Copied from the Intent extras; any of them is null if the launcher omitted it.
     */
    String token, mlid, title;
    /**
     * 进度条控件
     */
    private ProgressBar pbProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        mlid = intent.getStringExtra("mlid");
        token = intent.getStringExtra("token");
        title = intent.getStringExtra("title");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Clears the toolbar's own title so that only the maintitle TextView shows text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText(title);
        pbProgress = (ProgressBar) findViewById(R.id.pbProgress);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        // Always fetches from the network and ignores any cached copy of the page.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pbProgress.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        // These headers are passed only with this one loadUrl call.
        Map<String, String> map = new HashMap<>();
        map.put("api-version", "1");
        map.put("x-access-token", token);
        // For example, mlid 12 yields the list path plus "?mlid=12", which ServerSetting.url turns
        // into the request address. The mlid is appended as is, without encoding.
        webView.loadUrl(ServerSetting.url(Tools.HSGK_LIST1 + "?mlid=" + mlid), map);
    }

    //网页能后退就后退，否则关闭
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default handling, which would close the activity
        // at once, does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
