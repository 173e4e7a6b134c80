/*
 * Shows one work report, identified by the REPORTID extra. The user can like it, comment, open the
 * reader list, edit it if it was returned, or review it. Three OkHttp callbacks share one mHandler
 * and are told apart by message code: the detail load posts the raw HTTP code, while the like and
 * comment callbacks remap 200 to 201 and 202. A successful 201 or 202 calls initData again, so the
 * screen is rebuilt from a fresh detail response through uiloadData. Result 1750 from the edit or
 * review screens triggers the same reload, and the back and home exits set result 1750 for the
 * caller.
 */
package com.lk.zh.main.langkunzw;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.zh.main.langkunzw.adapter.DianZanAdapter;
import com.lk.zh.main.langkunzw.adapter.RecyclerItemClickListener;
import com.lk.zh.main.langkunzw.adapter.ReplyAdapter;
import com.lk.zh.main.langkunzw.adapter.ShPhotoAdapter;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.jiaobao.FaBu_jb_XqActivity;
import com.lk.zh.main.langkunzw.jiaobao.ShenHe_jb_XqActivity;
import com.lk.zh.main.langkunzw.select_group.BigPictureActivity;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.view.LoadingWindow;
import com.lk.zh.main.langkunzw.view.WrapContentListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汇报详情：内容、图片、点赞、评论、浏览人，退回的可修改，审核人可审核
 */
public class JianBaoXqActivity extends AppCompatActivity implements View.OnClickListener {
    String TAG = "JianBaoXqActivity";
    Toolbar toolbar;
    TextView maintitle, jb_title, jb_bumen, jb_fbr, jb_state, jb_time, jb_fail, jb_content;
    TextView yuedu, dianzan, dianzan_title, reply_title;
    RecyclerView recycler_view;
    WrapContentListView dianzan_list, reply_list;
    DianZanAdapter dianZanAdapter;
    ReplyAdapter replyAdapter;
    EditText reply_edit;
    Button reply_send, xiugai, shenhe;
    DataSharedPreferences sharedPreferences;
    LoadingWindow loading;
    AlertDialog alertDialog;
    JSONObject user;
    /**
     * REVIEW holds the report state from the last detail response: "0" means returned and "1"
     * means under review.
     */
    String TOKEN, REPORTID, REVIEW;
    /**
     * Shared by every request; each action replaces it with a new map before posting.
     */
    HashMap<String, String> param;
    /**
     * Picture paths from the last detail response. Their indexes match the photo grid positions,
     * so a tapped position maps straight to its URL.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jian_bao_xq);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        maintitle = (TextView) findViewById(R.id.maintitle);
        maintitle.setText("汇报详情");
        loading = new LoadingWindow(this, R.style.loading);
        REPORTID = getIntent().getStringExtra("REPORTID");
        try {
            user = new JSONObject(sharedPreferences.getUser());
            TOKEN = user.getString("TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initView();
        initData();
    }

    private void initView() {
        jb_title = (TextView) findViewById(R.id.jb_title);
        jb_bumen = (TextView) findViewById(R.id.jb_bumen);
        jb_fbr = (TextView) findViewById(R.id.jb_fbr);
        jb_state = (TextView) findViewById(R.id.jb_state);
        jb_time = (TextView) findViewById(R.id.jb_time);
        jb_fail = (TextView) findViewById(R.id.jb_fail);
        jb_content = (TextView) findViewById(R.id.jb_content);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        // Three-column grid. Nested scrolling is off so it moves with the enclosing page.
        recycler_view.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recycler_view.setNestedScrollingEnabled(false);
        recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //查看大图
                Intent intent_pic = new Intent(JianBaoXqActivity.this, BigPictureActivity.class);
                // Relies on selectedPhotos matching the adapter set in uiloadData.
                intent_pic.putExtra("url", selectedPhotos.get(position));
                startActivity(intent_pic);
            }
        }));
        yuedu = (TextView) findViewById(R.id.yuedu);
        yuedu.setOnClickListener(this);
        dianzan = (TextView) findViewById(R.id.dianzan);
        dianzan.setOnClickListener(this);
        dianzan_title = (TextView) findViewById(R.id.dianzan_title);
        reply_title = (TextView) findViewById(R.id.reply_title);
        dianzan_list = (WrapContentListView) findViewById(R.id.dianzan_list);
        // Not focusable, so the list does not take focus from the other views on the page.
        dianzan_list.setFocusable(false);
        dianZanAdapter = new DianZanAdapter(this);
        dianzan_list.setAdapter(dianZanAdapter);
        reply_list = (WrapContentListView) findViewById(R.id.reply_list);
        reply_list.setFocusable(false);
        replyAdapter = new ReplyAdapter(this);
        reply_list.setAdapter(replyAdapter);
        reply_edit = (EditText) findViewById(R.id.reply_edit);
        reply_send = (Button) findViewById(R.id.reply_send);
        reply_send.setOnClickListener(this);
        xiugai = (Button) findViewById(R.id.xiugai);
        xiugai.setOnClickListener(this);
        shenhe = (Button) findViewById(R.id.shenhe);
        shenhe.setOnClickListener(this);
    }

    /**
     * 获取汇报详情
     */
    private void initData() {
        // Also runs after likes, comments and returns from the edit or review screens; each call
        // replaces param and reposts the same query.
        param = new HashMap<>();
        param.put("reportId", REPORTID);
        // Dismissed by mHandler on any message code.
        loading.shows(R.string.loading);
        OkHttpUtils.getInstane().httpPost(Tools.FIND_JIANBAO_ITEM, param, TAG, callBack, TOKEN);
    }

    private okhttp3.Callback callBack = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read here on the OkHttp thread because string() consumes it; the handler
            // only gets the text.
            Message msg = mHandler.obtainMessage();
            msg.what = response.code();
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };
    //点赞
    private okhttp3.Callback callBack1 = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            // Remaps 200 to 201 so the handler can tell a like result from a detail result; other
            // codes pass through unchanged.
            msg.what = response.code() == 200 ? 201 : response.code();
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };
    //评论
    private okhttp3.Callback callBack2 = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mHandler.sendEmptyMessage(500);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Message msg = mHandler.obtainMessage();
            // 200 becomes 202 to mark a comment result.
            msg.what = response.code() == 200 ? 202 : response.code();
            msg.obj = response.body().string();
            mHandler.sendMessage(msg);
            call.cancel();
        }
    };

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses loading for every result, including likes, which never showed it.
            loading.dissmiss();
            // A response without an expected key throws JSONException, which is only logged; the
            // screen keeps its earlier content.
            try {
                switch (msg.what) {
                    case 200:
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        // When "success" is false, the server's message is shown instead of
                        // updating the view.
                        if (jb.getBoolean("success")) {
                            uiloadData(jb.getJSONObject("data"));
                        } else {
                            ToastUtils.show(jb.getString("message"));
                        }
                        break;
                    case 201:
                        JSONObject jb1 = new JSONObject(msg.obj.toString());
                        ToastUtils.show(jb1.getString("message"));
                        // The message is shown whether or not the like succeeded; only success
                        // reloads the detail to pick up the new counts.
                        if (jb1.getBoolean("success")) {
                            initData();
                        }
                        break;
                    case 202:
                        JSONObject jb2 = new JSONObject(msg.obj.toString());
                        ToastUtils.show(jb2.getString("message"));
                        if (jb2.getBoolean("success")) {
                            // The box is cleared only on success, so the typed text survives a
                            // failed send.
                            reply_edit.setText("");
                            initData();
                        }
                        break;
                    case 301:
                        alertDialog = DialogTools.LoginAgain(JianBaoXqActivity.this, new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                return false;
                            }
                        });
                        alertDialog.show();
                        break;
                    case 307:
                        ToastUtils.show("网络异常");
                        break;
                    // 500 comes from onFailure in any of the three callbacks.
                    case 500:
                        Toast.makeText(JianBaoXqActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                        break;
                    // Any other HTTP status is shown as its bare number.
                    default:
                        Toast.makeText(JianBaoXqActivity.this, "" + msg.what, Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fills every section from one detail object. A missing required key throws JSONException part
     * way through, so the sections after it keep their old values.
     */
    private void uiloadData(JSONObject data) throws JSONException {
        REVIEW = data.getString("REVIEW");
        String FBR = data.getString("FBR");
        jb_title.setText(data.getString("TITLE"));
        jb_bumen.setText(data.getString("DEPARTMENTNAME"));
        jb_fbr.setText(data.getString("FBRNAME"));
        jb_time.setText(data.getString("SCRQ"));
        // When CONTENT is null the previous text stays.
        if (!data.isNull("CONTENT")) {
            jb_content.setText(data.getString("CONTENT"));
        }
        //状态 0：已退回 1：审核中
        boolean isMine = sharedPreferences.getUserID().equals(FBR);
        if ("0".equals(REVIEW)) {
            jb_state.setText("已退回");
        } else if ("1".equals(REVIEW)) {
            // For example, REVIEW "1" reads 审核中 for the publisher and 待审核 for anyone else; any
            // other state gives an empty label.
            jb_state.setText(isMine ? "审核中" : "待审核");
        } else {
            jb_state.setText("");
        }
        //退回意见
        if ("0".equals(REVIEW) && !data.isNull("FAILCONTENT") && !TextUtils.isEmpty(data.getString("FAILCONTENT"))) {
            jb_fail.setText("退回意见：" + data.getString("FAILCONTENT"));
            jb_fail.setVisibility(View.VISIBLE);
        } else {
            jb_fail.setVisibility(View.GONE);
        }
        //图片
        selectedPhotos.clear();
        JSONArray pictures = data.getJSONArray("pictureList");
        for (int i = 0; i < pictures.length(); i++) {
            selectedPhotos.add(pictures.getJSONObject(i).getString("PICTUREPATH"));
        }
        // A new adapter is set on each load rather than notifying the old one.
        recycler_view.setAdapter(new ShPhotoAdapter(this, selectedPhotos));
        yuedu.setText("浏览 " + data.getString("READCOUNT") + "人");
        // ISPRAISE "1" switches the label, e.g. "已赞 5" versus "点赞 5". The number is PRAISECOUNT,
        // while the like header counts praiseList entries.
        dianzan.setText(("1".equals(data.getString("ISPRAISE")) ? "已赞 " : "点赞 ") + data.getString("PRAISECOUNT"));
        JSONArray praiseList = data.getJSONArray("praiseList");
        dianzan_title.setText("点赞 (" + praiseList.length() + ")");
        dianZanAdapter.setMap(praiseList);
        dianZanAdapter.notifyDataSetChanged();
        JSONArray commentList = data.getJSONArray("commentList");
        reply_title.setText("评论 (" + commentList.length() + ")");
        replyAdapter.setMap(commentList);
        replyAdapter.notifyDataSetChanged();
        //退回的汇报本人可修改
        xiugai.setVisibility("0".equals(REVIEW) && isMine ? View.VISIBLE : View.GONE);
        //审核人可审核
        shenhe.setVisibility("1".equals(data.getString("ISREVIEWER")) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yuedu://浏览过的人
                Intent intent = new Intent(this, YueDuActivity.class);
                intent.putExtra("REPORTID", REPORTID);
                startActivity(intent);
                break;
            case R.id.dianzan://点赞
                // Like request: no loading window is shown, and the result arrives as 201.
                param = new HashMap<>();
                param.put("reportId", REPORTID);
                OkHttpUtils.getInstane().httpPost(Tools.DIANZAN, param, TAG, callBack1, TOKEN);
                break;
            case R.id.reply_send://评论
                String content = reply_edit.getText().toString().trim();
                // The content is trimmed first, so whitespace-only input is rejected without a
                // request.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show("请输入评论内容");
                    return;
                }
                Tools.closeInputMethod(this);
                param = new HashMap<>();
                param.put("reportId", REPORTID);
                param.put("content", content);
                loading.shows("发送中请稍后...");
                OkHttpUtils.getInstane().httpPost(Tools.RPLEY, param, TAG, callBack2, TOKEN);
                break;
            case R.id.xiugai://修改退回的汇报
                Intent intent_xg = new Intent(this, FaBu_jb_XqActivity.class);
                intent_xg.putExtra("REPORTID", REPORTID);
                // 1750 is the request code that onActivityResult matches before reloading.
                startActivityForResult(intent_xg, 1750);
                break;
            case R.id.shenhe://审核
                Intent intent_sh = new Intent(this, ShenHe_jb_XqActivity.class);
                intent_sh.putExtra("REPORTID", REPORTID);
                startActivityForResult(intent_sh, 1750);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request and result codes must be 1750. The result is passed up so the list
        // screen refreshes too.
        if (requestCode == 1750 && resultCode == 1750) {
            setResult(1750);
            initData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Result 1750 is set on every home exit, so the caller reloads even if nothing
            // changed.
            setResult(1750);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does the same before the default handling in super.
            setResult(1750);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
