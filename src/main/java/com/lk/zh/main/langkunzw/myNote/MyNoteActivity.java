/*
 * Shows the user's notes in a paged pull-to-refresh list, loaded from a server with the token kept
 * in shared preferences. List and delete requests go through OkHttpUtils callbacks, which run off
 * the main thread and pass the HTTP status and body to mHandler, so the list is only changed on
 * the main thread. pageNum is shared state: pull-down, a successful delete and a returned new note
 * reset it to 1, which replaces the list, while pull-up increments it and the next page is
 * appended. Tapping a row opens its detail screen, a long press offers deletion, and the toolbar
 * action opens the editor for a new note.
 */
package com.lk.zh.main.langkunzw.myNote;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.data.DataSharedPreferences;
import com.lk.zh.main.langkunzw.richtext.NewActivity;
import com.lk.zh.main.langkunzw.richtext.NoteDetailActivity;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.utils.Tools;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshBase;
import com.lk.zh.main.langkunzw.viewRefrash.PullToRefreshListView;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNoteActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MyNoteActivity";
    /**
     * Passed unchanged to DialogTools.dialogNote when the delete dialog is built.
     */
    private int noteFlag = 2;
    private PullToRefreshListView mPullListView;
    private NoteAdapter adapter;
    private Toolbar toolbar;
    private TextView new_note;
    private JSONObject rtn;
    private DataSharedPreferences sharedPreferences;
    /**
     * Sent with every list and delete request and passed to the detail screen; it stays null if
     * the stored user JSON cannot be parsed or has no TOKEN key.
     */
    private String token;
    private ListView listview;
    private AlertDialog alertDialog;

    /**
     * Checked in onActivityResult to recognise the return from NewActivity.
     */
    public static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mynote);
        initView();
        initData();
    }

    private void initView() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.note_listview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        new_note = (TextView) toolbar.findViewById(R.id.new_note);
        new_note.setOnClickListener(this);
        sharedPreferences = DataSharedPreferences.getInstance(this);
        try {
            // The stored user is a JSON string, and its TOKEN field authorises the note requests.
            JSONObject j = new JSONObject(sharedPreferences.getUser());
            token = j.getString("TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        listview = mPullListView.getRefreshableView();
        adapter = new NoteAdapter(MyNoteActivity.this);
        listview.setAdapter(adapter);
        listview.setDividerHeight(0);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 tells resultMessage to replace the adapter data rather than append to it.
                pageNum = 1;
                refrash();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request, so resultMessage treats the reply as a
                // further page and appends it.
                pageNum++;
                refrash();
            }
        });
        setLastUpdateTime();
        // No further pages are offered until a response's hasNext turns paging on in
        // resultMessage.
        mPullListView.setHasMoreData(false);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The clicked position indexes straight into the adapter's JSONArray. If the
                    // row has no ID string, the JSONException is only logged and nothing opens.
                    String noteID = adapter.getData().getJSONObject(position).getString("ID");
                    Intent intent = new Intent(MyNoteActivity.this, NoteDetailActivity.class);
                    intent.putExtra("id", noteID);
                    intent.putExtra("token", token);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The dialog is kept in a field so that the button listener, which is created
                // before the dialog exists, can dismiss it.
                alertDialog = DialogTools.dialogNote(MyNoteActivity.this, R.layout.dialog_delete, noteFlag, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // This button only closes the dialog; the qurtn button below is the
                            // one that deletes.
                            case R.id.delbtn:
                                alertDialog.dismiss();
                                break;
                            case R.id.qurtn:
                                alertDialog.dismiss();
                                try {
                                    // position is captured from the long press. The ID is read
                                    // after the dialog is dismissed and handed to deleteNote,
                                    // whose success reloads the list.
                                    String noteID = adapter.getData().getJSONObject(position).getString("ID");
                                    deleteNote(noteID);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning false leaves every key event, including back, to the dialog's
                        // default handling.
                        return false;
                    }
                });
                alertDialog.show();
                return true;
            }
        });
        refrash();
    }

    private void setLastUpdateTime() {
        mPullListView.setLastUpdatedLabel(Tools.getSimpleTime(new Date(), "HH:mm:ss"));
    }

    private void refrash() {
        // The callbacks only forward results to mHandler. On a response, msg.what carries the HTTP
        // status and msg.obj the body string, which is read once here.
        OkHttpUtils.getInstane().getNote("https://203.0.113.10:30811/app/noteApp/list.do", TAG, pageNum, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No HTTP status exists on a failure, so the handler's 500 branch reports the
                // error and stops the refresh indicators.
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
        }, token);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_note:
                Intent i = new Intent(MyNoteActivity.this, NewActivity.class);
                // onActivityResult checks the result, so a saved note triggers a reload.
                startActivityForResult(i, REQUEST_CODE);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    resultMessage(msg.obj);
                    break;

                // Only deleteNote sends 201, mapped from a 200 reply. The list is reloaded from
                // page 1 so the deleted note disappears.
                case 201:
                    pageNum = 1;
                    refrash();
                    break;
                case 301:
                    Tools.logout();
                    if (MyNoteActivity.this != null) {
                        finish();
                    }
                    break;
                case 307:
                    ToastUtils.show("网络异常");
                    break;
                // Sent by network failures and by non-200 delete replies. Both refresh indicators
                // are stopped because either gesture may be pending.
                case 500:
                    ToastUtils.show(R.string.error_network);
                    mPullListView.onPullDownRefreshComplete();
                    mPullListView.onPullUpRefreshComplete();
                    break;
            }
        }
    };
    /**
     * The current page. The refresh listener, the handler, resultMessage and onActivityResult
     * share it, all on the main thread.
     */
    int pageNum = 1;

    /**
     * Parses a 200 list response. On page 1, listData replaces the adapter's array. On later pages
     * each item is appended to the existing array; for example, 10 rows plus a page of 10 gives
     * 20. hasNext then decides whether more pages can load.
     */
    private void resultMessage(Object obj) {
        boolean flag = false;
        try {
            rtn = new JSONObject(obj.toString());
            if (rtn.getBoolean("success")) {
                if (pageNum == 1) {
                    adapter.setData(rtn.getJSONArray("listData"));
                    adapter.notifyDataSetInvalidated();
                } else {
                    JSONArray ja = rtn.getJSONArray("listData");
                    for (int i = 0; i < rtn.getJSONArray("listData").length(); i++) {
                        adapter.getData().put(ja.getJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();
                }
                flag = rtn.getBoolean("hasNext");
            } else {
                // An unsuccessful reply turns off further paging.
                flag = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
            mPullListView.setHasMoreData(flag);
        }
    }

    private void deleteNote(String noteId) {
        // Delete replies reuse mHandler. A 200 becomes 201 to trigger a reload, and every other
        // status becomes 500, so errors show the same way as network failures.
        OkHttpUtils.getInstane().deleteNote("https://203.0.113.10:30811/app/noteApp/delete.do", TAG, noteId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(500);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = mHandler.obtainMessage();
                int result = response.code();
                if (result == 200) {
                    result = 201;
                } else {
                    result = 500;
                }
                msg.what = result;
                msg.obj = response.body().string();
                mHandler.sendMessage(msg);
                call.cancel();
            }
        }, token);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from NewActivity reloads page 1; a cancelled editor leaves the
        // list as it is.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            pageNum = 1;
            refrash();
        }
    }
}
