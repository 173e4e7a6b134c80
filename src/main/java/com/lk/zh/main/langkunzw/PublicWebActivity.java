/*
 * Hosts a web page in an AgentWeb view and lets that page open files in a native viewer. initData
 * picks the address from the intent's name extra. A supervision entry builds a task or file
 * details page from taskId and codes, while 2 and 6 take a ready URL, and 6 also sets the title.
 * The page gets a JavaScript object whose showFile call checks storage permissions before starting
 * FileDisplayActivity. Pause, resume, destroy and key events are forwarded to AgentWeb.
 */
package com.lk.zh.main.langkunzw;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.lk.zh.main.langkunzw.look_file.Const;
import com.lk.zh.main.langkunzw.utils.data.BeanQuanxian;

import pub.devrel.easypermissions.EasyPermissions;

public class PublicWebActivity extends BaseActivity {
    private AgentWeb mAgentWeb;
    private RelativeLayout group;
    private Toolbar toolbar;
    private TextView txt_title;
    private String publicUrl;
    private BeanQuanxian bean;
    private String codes;
    private String fileId;
    private String URL;
    private String title;
    @Override
    protected int intiLayout() {
        return R.layout.activity_public_web;
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initView() {
        group = findViewById(R.id.group);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        txt_title = findViewById(R.id.title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    protected void initData() {
        // Defaults to 0 when the extra is absent.
        int name = getIntent().getIntExtra("name",0);
        if (name == Const.SupervisionListActivity){
            fileId = getIntent().getStringExtra("fileId");
            codes = getIntent().getStringExtra("codes");
            String mark = getIntent().getStringExtra("mark");
            // mark "1" selects the file details page; any other value, null included, selects the
            // task details page.
            if ("1".equals(mark)){
                URL = "app/page/app_file_details.do";
            } else {
                URL = "app/page/app_task_details.do";
            }
            // fileId is sent under the taskId parameter name.
            publicUrl = "https://203.0.113.11:43232/inspection/"+URL+"?taskId="+fileId+"&codes="+codes;
        } else if (name == 2){
            publicUrl = getIntent().getStringExtra("publicUrl");
        }else if (name == 6){
            publicUrl = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
            // txt_title is set in initView, which must have run before this.
            txt_title.setText(title);
        }
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(group, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(publicUrl);
        // Registers the bridge after loading starts; page scripts reach showFile through the
        // object name given here.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("luculent", new AndroidInterface(this));
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity and resumed after it, and it is destroyed
        // before super.onDestroy.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first; only keys it does not consume reach the default handling,
        // such as finishing on back.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    class AndroidInterface {
        private Context context;

        AndroidInterface(Context context) {
            this.context = context;
        }
        /**
         * Called from page JavaScript with a file address and an int type, both passed through
         * unchanged to FileDisplayActivity.
         */
        @JavascriptInterface
        public void showFile(String msg, int i) {
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Without both storage permissions, it only asks for them under request code 10086 and
            // opens nothing. The page has to call again after they are granted.
            if (!EasyPermissions.hasPermissions(PublicWebActivity.this, perms)) {
                EasyPermissions.requestPermissions(PublicWebActivity.this, "需要访问手机存储权限！", 10086, perms);
            } else {
                Intent intent = new Intent(PublicWebActivity.this, FileDisplayActivity.class);
                intent.putExtra("url", msg);
                intent.putExtra("type", i);
                PublicWebActivity.this.startActivity(intent);
            }
        }
    }
}
