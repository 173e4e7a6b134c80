/*
 * Downloads one PDF named in the fragment arguments, opens it with MuPDF and lets the user draw on
 * it and place a handwritten signature, using one radio-button bar for portrait and one for
 * landscape. newInstance packs token, status and a JSON string into arguments; onCreateView
 * unpacks them, including path, ID and wj_type from the JSON. onActivityCreated either shows a
 * missing-file text or starts uploadFile, which writes the download to ID.pdf in the image cache
 * and posts 200 to mHandler. The handler then calls loadingPdf, which opens core, and createUI,
 * which puts the reader into frame and sets isloading. onDestroy frees the bitmaps and core and
 * deletes the downloaded copy.
 */
package com.lk.zh.main.langkunzw.fgm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.MuPDFView;
import com.artifex.mupdfdemo.OutlineActivityData;
import com.artifex.mupdfdemo.ReaderView;
import com.artifex.mupdfdemo.SearchTaskResult;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.look_file.Const;
import com.lk.zh.main.langkunzw.utils.BitmapHelper;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.ToastUtils;
import com.lk.zh.main.langkunzw.utils.data.ProgressResponseBody;
import com.lk.zh.main.langkunzw.view.DialogTools;
import com.lk.zh.main.langkunzw.view.LinePathView;
import com.lk.zh.main.langkunzw.view.LoadingWindow;
import com.lk.zh.main.langkunzw.work.WenJianActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WenJianFragment extends StatedFragment implements FilePicker.FilePickerSupport, RadioGroup.OnCheckedChangeListener, MuPDFReaderView.MuPDFCallBack, View.OnClickListener, WenJianActivity.PdfPath {
    public String TAG="WenJianFragment";
    public RadioGroup radiogroup;
    public FrameLayout frame;

    private MuPDFReaderView mDocView;
    private MuPDFCore core;//pdf文件处理的核心类

    private LinearLayout linearLayout_h;
    public RadioButton huitui_r;
    public RadioButton qianpi_r;
    private RadioGroup radiogroup_h;
    private RadioButton huitui_h;
    private RadioButton qianpi_h;
    public Activity activity;

    /**
     * Filled from the arguments in onCreateView; any field after a failing JSON lookup there stays
     * null.
     */
    public String TOKEN;
    public String DDJD;
    public String STATUS;
    public String DJ_TYPE;
    public String ID;
    public String index;
    public String[] display;
    public String path;
    public JSONObject QIANZI_QIANPI;
    /**
     * Local path of the downloaded copy (image cache dir + ID + ".pdf"), returned by getPath and
     * kept across state save and restore.
     */
    String url;
    File file;
    LoadingWindow loading;
    AlertDialog alertDialog;
    /**
     * ID, DJ_TYPE and path are not passed separately; they are read from the QIANZI_QIANPI JSON
     * string, which needs the keys "wj_type", "ID" and "path".
     */
    public static WenJianFragment newInstance(String position , String TOKEN, String DDJD, String STATUS, String[] display, String QIANZI_QIANPI){
        WenJianFragment fragment =new WenJianFragment();

        Bundle bundle=new Bundle();
        bundle.putString("TOKEN",TOKEN);
        bundle.putString("DDJD",DDJD);
        bundle.putString("QIANZI_QIANPI",QIANZI_QIANPI);
        bundle.putStringArray("display",display);
        bundle.putString("STATUS",STATUS);
        bundle.putString("index",position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {//当fragment关联其要显示的Activity时，首先会调用这个方法
        super.onAttach(activity);
        // Kept because the Toasts shown from the handler and from the radio buttons use it.
        this.activity=activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only its text is set, by handler message 10000, in this class.
        loading=new LoadingWindow(getActivity(), R.style.loading);
    }

    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up and arguments parsed only on the first call; later calls reuse
        // rootView.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_wj, container, false);
            //注册按钮
            huitui_r = (RadioButton) rootView.findViewById(R.id.huitui_r);
            qianpi_r = (RadioButton) rootView.findViewById(R.id.qianpi_r);
            frame = (FrameLayout) rootView.findViewById(R.id.frame);
            radiogroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
            radiogroup.setOnCheckedChangeListener(this);
            //横头注册按钮
            linearLayout_h = (LinearLayout) rootView.findViewById(R.id.linearLayout_h);
            radiogroup_h= (RadioGroup) rootView.findViewById(R.id.radiogroup_h);
            radiogroup_h.setOnCheckedChangeListener(this);
            huitui_h = (RadioButton) rootView.findViewById(R.id.huitui_h);
            qianpi_h = (RadioButton) rootView.findViewById(R.id.qianpi_h);
            //获取fragmet携带的参数
            try{
                Bundle mBundle=getArguments();
                TOKEN=mBundle.getString("TOKEN");
                DDJD=mBundle.getString("DDJD");
                index=mBundle.getString("index");
                display=mBundle.getStringArray("display");
                STATUS=mBundle.getString("STATUS");
                QIANZI_QIANPI=new JSONObject(mBundle.getString("QIANZI_QIANPI"));
                DJ_TYPE=QIANZI_QIANPI.getString("wj_type");
                ID=QIANZI_QIANPI.getString("ID");
                path=QIANZI_QIANPI.getString("path");
            }catch (JSONException e){
                e.printStackTrace();
            }
            // Status "04" hides both bars; onCheckedChanged and both layout methods check the same
            // value.
            if("04".equals(STATUS)){
                radiogroup.setVisibility(View.GONE);
                radiogroup_h.setVisibility(View.GONE);
            }
        }
        // The cached rootView may still hang off an old container, so it is detached before being
        // returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
         // Runs on every call, not just the first, so bar visibility follows the orientation
         // current at this time.
         initViewSet();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The literal text "null" is treated the same as an empty path.
        if("null".equals(path)||TextUtils.isEmpty(path)){
            TextView textView=new TextView(getActivity());
            textView.setText("文件不存在");
            textView.setTextColor(Color.BLACK);
            ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.RED);
            frame.addView(textView);
        }else{
            uploadFile();
        }
    }

    private void uploadFile() {
        // Any existing copy is deleted so each download starts from an empty file.
        url=BitmapHelper.getImageCacheDir() +ID+".pdf";
        file = new File(url);
        if(file.exists()) {
            file.delete();
        }
        // The progress listener does nothing; TOKEN goes in as the last argument.
        OkHttpUtils.getInstane().downloadFile(path, new ProgressResponseBody.ProgressListener() {
            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done) {
            }
        }, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(500);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Copies the body in 2048-byte chunks. If a read or write throws, the IOException
                // leaves this method before 200 is sent, so no load is attempted.
                if (response!=null) {
                    InputStream is = response.body().byteStream();
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[2048];
                    int readSize;
                    while ((readSize = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, readSize);
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                    // Work is handed to mHandler, which was built on the thread that created the
                    // fragment, so loadingPdf and the UI calls it makes run there and not in this
                    // callback.
                    mHandler.sendEmptyMessage(200);
                }
            }
        }, TOKEN);
    }
    private void loadingPdf() {
        // An already open core is reused, so only the first 200 message opens the file.
        if (core == null) {
            Uri uri = Uri.fromFile(file);
            // Uses the decoded file path of the URI; if the URI has none, the whole URI string is
            // used instead.
            String path = Uri.decode(uri.getEncodedPath());
            if (path == null) {
                path = uri.toString();
            }
            core = openFile(path);
            // Clears any search result left over from a document opened earlier.
            SearchTaskResult.set(null);
        }
        // A document that needs a password returns here, before createUI.
        if (core != null && core.needsPassword()) {
            requestPassword();
            return;
        }
        // A document with no pages counts as a failed open: the index-prefixed toast is shown and
        // the download is deleted.
        if (core != null && core.countPages() == 0) {
            core = null;
        }
        if (core == null) {
            Toast.makeText(activity, index + "无法加载文档", Toast.LENGTH_SHORT).show();
            file.delete();
            return;
        }
        createUI();
    }

    private void requestPassword() {
    }

    /**
     * Also assigns the field core as a side effect. OutOfMemoryError is caught on its own because
     * it is not an Exception; both cases return null.
     */
    private MuPDFCore openFile(String path) {
        try {
            core = new MuPDFCore(getActivity(), path);
            OutlineActivityData.set(null);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        } catch (OutOfMemoryError e) {
            System.out.println(e);
            return null;
        }
        return core;

    }

    RelativeLayout layout;

    public void createUI() {
        if (core == null)
            return;
        try {

            layout = new RelativeLayout(getActivity());
            layout.removeAllViews();
            // Clears frame so the missing-file text or an earlier reader is replaced.
            frame.removeAllViews();
            //初始化mDocView

            mDocView = new MuPDFReaderView(this, null) {
                @Override
                protected void onMoveToChild(int i) {
                    if (core == null)
                        return;
                    super.onMoveToChild(i);
                }

                @Override
                protected void onTapMainDocArea() {

                }

                @Override
                protected void onDocMotion() {

                }

                @Override
                protected void onHit(MuPDFView.Hit item) {

                }
            };
            mDocView.setAdapter(new MuPDFPageAdapter(getActivity(), this, core));
            // Must follow the creation of mDocView, because Configuration sets its mode and
            // mScale.
            Configuration();
            layout.addView(mDocView);
            frame.addView(layout);
            // From here on onCheckedChanged acts; button events before the document is shown are
            // ignored.
            isloading=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void performPickFor(FilePicker picker) {

    }
    boolean isloading=false;
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(!isloading||core==null||"04".equals(STATUS)) {
            return;
        }
        // Rect mode means a signature rectangle is waiting for its signature, so no other action
        // runs until it is done.
        if(mDocView.getmMode()== MuPDFReaderView.Mode.Rect){
            Toast.makeText(activity,"请完成签字！",Toast.LENGTH_SHORT).show();
            return;
        }
        boolean success;
        // The page currently on screen, used by undo, clear and save.
        MuPDFView pageView = (MuPDFView) mDocView.getDisplayedView();
        switch (checkedId) {
            case R.id.qianpi_r://注册->签批
                Const.ISZOOM=false;
                mDocView.setMode(MuPDFReaderView.Mode.Drawing);

                break;
            // Deletes the last stroke and switches Viewing then Drawing to re-enter drawing.
            // clearCheck followed by qianpi_r.setChecked fires this listener again with qianpi_r,
            // which sets Drawing and turns ISZOOM off.
            case R.id.huitui_r://注册->回退
                if (pageView != null) {
                    pageView.deleteLast();
                    mDocView.setMode(MuPDFReaderView.Mode.Viewing);
                    mDocView.setMode(MuPDFReaderView.Mode.Drawing);
                }
                radiogroup.clearCheck();
                qianpi_r.setChecked(true);
                break;
            // Drops the selection, the drawing and the placed bitmap, goes back to Viewing and
            // turns zooming back on.
            case R.id.qingkong_r://注册->清空
                Const.ISZOOM=true;
                if (pageView != null) {
                    pageView.deselectText();
                    pageView.cancelDraw();
                    pageView.cancelBit();
                }
                mDocView.setMode(MuPDFReaderView.Mode.Viewing);
                break;
            // saveDraw stores the page's drawing; a toast appears only when it reports success,
            // and the view returns to Viewing either way.
            case R.id.baocun_r://注册->保存
                Const.ISZOOM=true;
                success = pageView.saveDraw();
                if (success)
                    Toast.makeText(activity, "存档成功", Toast.LENGTH_SHORT).show();

                mDocView.setMode(MuPDFReaderView.Mode.Viewing);


                break;
            // The landscape cases mirror the portrait ones, using radiogroup_h and qianpi_h.
            case R.id.qianpi_h://注册->签批
                Const.ISZOOM=false;
                mDocView.setMode(MuPDFReaderView.Mode.Drawing);
                break;
            case R.id.huitui_h://注册->回退
                if (pageView != null) {
                    pageView.deleteLast();
                    mDocView.setMode(MuPDFReaderView.Mode.Viewing);
                    mDocView.setMode(MuPDFReaderView.Mode.Drawing);
                }
                radiogroup_h.clearCheck();
                qianpi_h.setChecked(true);
                break;
            case R.id.qingkong_h://注册->清空
                Const.ISZOOM=true;
                if (pageView != null) {
                    pageView.deselectText();
                    pageView.cancelDraw();
                    pageView.cancelBit();
                }
                mDocView.setMode(MuPDFReaderView.Mode.Viewing);
                break;
            case R.id.baocun_h://注册->保存
                Const.ISZOOM=true;
                success = pageView.saveDraw();
                if (success)
                    Toast.makeText(activity, "存档成功", Toast.LENGTH_SHORT).show();
                mDocView.setMode(MuPDFReaderView.Mode.Viewing);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        // Alerts start before super.onStart and stop before super.onStop, and only once a document
        // is open.
        if (core != null) {

            core.startAlerts();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (core != null) {

            core.stopAlerts();
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Bitmaps of every child page view are released before core.onDestroy. core is then set to
        // null so the reader's onMoveToChild returns early, and the downloaded copy is deleted.
        if (mDocView != null) {
            mDocView.applyToChildren(new ReaderView.ViewMapper() {
                @Override
                protected void applyToView(View view) {
                    ((MuPDFView) view).releaseBitmaps();
                }
            });
        }
        if (core != null) {

            core.onDestroy();
        }
        core = null;
        if(file!=null&&file.exists()) {
            file.delete();
        }
        super.onDestroy();
    }
    LinePathView linPath;
    AlertDialog qianZiDialog;

    @Override
    public void QianZiCallBackOnOK() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.qianzi_view,null);
        view.findViewById(R.id.no_btn).setOnClickListener(this);
        view.findViewById(R.id.clear_btn).setOnClickListener(this);
        view.findViewById(R.id.yes_btn).setOnClickListener(this);
        linPath=(LinePathView)view.findViewById(R.id.linPath);
        linPath.setSize(mDocView.selectView.getRectF());
        qianZiDialog = new AlertDialog.Builder(getActivity()).setView(view).show();
    }

    @Override
    public void QianZICallBackClear() {
        radiogroup.setOnCheckedChangeListener(null);
        radiogroup.clearCheck();
        radiogroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_btn:
                linPath.clear();
                break;
            case R.id.no_btn:
                linPath.clear();
                linPath=null;
                qianZiDialog.dismiss();
                break;
            case R.id.yes_btn:
                MuPDFView pageView = (MuPDFView) mDocView.getDisplayedView();
                pageView.drawRectsave(mDocView.selectView.getRectFYuan());
                pageView.drawBit(linPath.getmDrawing(),mDocView.selectView.getRectFYuan());
                mDocView.removeView();
                qianZiDialog.dismiss();
                break;
        }
    }

    @Override
    public String getPath() {
        return url;
    }

    @Override
    public String getName() {
        return "file"+DJ_TYPE;
    }

    @Override
    public void save() {
        core.save();
    }
    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putString("url", url);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        url = savedInstanceState.getString("url");
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 200:
                    loadingPdf();
                    break;
                case 10000:
                    Object[] obj = (Object[]) msg.obj;
                    // obj holds two values; for example {3, 10} shows "...3/10".
                    loading.setText("正在上传文件请稍后..." + obj[0] + "/" + obj[1]);
                    break;
                case 301://退出状态吗,提示过期
                    // The key listener returns false, so key events are not consumed and the
                    // dialog keeps its default key handling.
                    alertDialog=DialogTools.LoginAgain(getActivity(), new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return false;
                        }
                    });
                    alertDialog.show();
                    break;
                case 307://网络异常
                    ToastUtils.show("网络异常");
                    break;
            }
        }
    };
    public void Configuration(){
        // Like initViewSet, but it also resets the checks and sets Viewing mode on mDocView, so it
        // needs the reader and runs only from createUI. The page scale is 2.8 in landscape and 1.0
        // in portrait.
        Configuration mConfiguration = getResources().getConfiguration();
        int ori = mConfiguration.orientation;
        if (ori ==Configuration.ORIENTATION_LANDSCAPE) {
            if("04".equals(STATUS)){
                radiogroup.setVisibility(View.GONE);
                radiogroup_h.setVisibility(View.GONE);
            }else {
                radiogroup_h.clearCheck();
                mDocView.setMode(MuPDFReaderView.Mode.Viewing);
                linearLayout_h.setVisibility(View.VISIBLE);
                radiogroup.setVisibility(View.GONE);
            }
            // The scale is set whether or not STATUS is "04".
            mDocView.mScale=2.8f;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏

            if("04".equals(STATUS)){
                radiogroup.setVisibility(View.GONE);
                radiogroup_h.setVisibility(View.GONE);
            }else {
                radiogroup.clearCheck();
                mDocView.setMode(MuPDFReaderView.Mode.Viewing);
                linearLayout_h.setVisibility(View.GONE);
                radiogroup.setVisibility(View.VISIBLE);

            }
            mDocView.mScale=1.0f;
        }
    }

    public void initViewSet(){
        // Only changes bar visibility and touches no reader state, so it can run before the
        // document is loaded. In landscape the whole linearLayout_h container is shown, not just
        // radiogroup_h.
        Configuration mConfiguration = getResources().getConfiguration();
        int ori = mConfiguration.orientation;
        if (ori ==Configuration.ORIENTATION_LANDSCAPE) {
            if("04".equals(STATUS)){
                radiogroup.setVisibility(View.GONE);
                radiogroup_h.setVisibility(View.GONE);
            }else {
                linearLayout_h.setVisibility(View.VISIBLE);
                radiogroup.setVisibility(View.GONE);
            }
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏

            if("04".equals(STATUS)){
                radiogroup.setVisibility(View.GONE);
                radiogroup_h.setVisibility(View.GONE);
            }else {
                linearLayout_h.setVisibility(View.GONE);
                radiogroup.setVisibility(View.VISIBLE);

            }
        }

    }
}
