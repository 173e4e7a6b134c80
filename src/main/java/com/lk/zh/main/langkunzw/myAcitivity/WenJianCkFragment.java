/*
 * Downloads a PDF named in a JSON argument and shows it with MuPDF inside a frame. onCreateView
 * parses the arguments once. onActivityCreated either shows a placeholder when there is no path or
 * starts the download. The download callback writes the bytes to a cache file on OkHttp's thread
 * and posts 200 to mHandler, so loadingPdf opens the core and createUI attaches the reader on the
 * main thread. Through the PdfPath methods the host activity gets the file path, name and save.
 * onStart and onStop switch the core's alerts on and off, and onDestroy frees the page bitmaps,
 * the core and the cached file.
 */
package com.lk.zh.main.langkunzw.myAcitivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.FujianMuPDFReaderView;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFView;
import com.artifex.mupdfdemo.OutlineActivityData;
import com.artifex.mupdfdemo.ReaderView;
import com.artifex.mupdfdemo.SearchTaskResult;
import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.utils.BitmapHelper;
import com.lk.zh.main.langkunzw.utils.OkHttpUtils;
import com.lk.zh.main.langkunzw.utils.data.ProgressResponseBody;
import com.lk.zh.main.langkunzw.view.LoadingWindow;
import com.lk.zh.main.langkunzw.work.WenJianActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WenJianCkFragment extends BaseFragment implements FilePicker.FilePickerSupport, WenJianActivity.PdfPath {
    private String TAG = "WenJianCkFragment";
    private View view;

    private FrameLayout frame;
    private FujianMuPDFReaderView mDocView;
    private MuPDFCore core;

    private String TOKEN;
    private String DDJD;
    private String DJ_TYPE;
    private String index;
    private String[] display;
    private String ID, path;

    private Context mContext;
    private Activity mActivity;
    private RadioGroup radiogroup, radiogroup_h;
    private JSONObject QIANZI_QIANPI;
    private LoadingWindow loading;

    String url;
    File file;
    boolean isloading = false;

    /**
     * item is stored as "index" and appears in the load-failure toast; QIANZI_QIANPI is a JSON
     * string whose "wj_type", "ID" and "path" fields onCreateView extracts.
     */
    public static WenJianCkFragment newInstance(String item, String TOKEN, String DDJD, String[] display,String QIANZI_QIANPI) {
        WenJianCkFragment fragment = new WenJianCkFragment();
        Bundle args = new Bundle();
        args.putString("TOKEN", TOKEN);
        args.putString("DDJD", DDJD);
        args.putString("QIANZI_QIANPI", QIANZI_QIANPI);
        args.putStringArray("display", display);
        args.putString("index", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loading = new LoadingWindow(getActivity(), R.style.loading);
        mContext = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and parsed fields are kept across calls; if the JSON fails to parse, the
        // remaining fields stay null, and a null path sends onActivityCreated to the placeholder
        // because TextUtils.isEmpty(null) is true.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_wj, container, false);
            try {
                Bundle mBundle = getArguments();
                TOKEN = mBundle.getString("TOKEN");
                DDJD = mBundle.getString("DDJD");
                index = mBundle.getString("index");
                display = mBundle.getStringArray("display");
                QIANZI_QIANPI = new JSONObject(mBundle.getString("QIANZI_QIANPI"));
                DJ_TYPE = QIANZI_QIANPI.getString("wj_type");
                ID = QIANZI_QIANPI.getString("ID");
                path = QIANZI_QIANPI.getString("path");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            frame = (FrameLayout) view.findViewById(R.id.frame);
            radiogroup = (RadioGroup) view.findViewById(R.id.radiogroup);
            radiogroup_h = (RadioGroup) view.findViewById(R.id.radiogroup_h);
            radiogroup.setVisibility(View.GONE);
            radiogroup_h.setVisibility(View.GONE);
        }
        // The cached view may still be attached to its previous container, and Android rejects
        // adding a child that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    // PDF文件路径
    @Override
    public String getPath() {
        // url is set only by uploadFile, so it stays null when the file was missing and the
        // placeholder was shown.
        return url;
    }

    // PDF文件名
    @Override
    public String getName() {
        // For example, a wj_type of "2" gives "file2".
        return "file" + DJ_TYPE;
    }

    @Override
    // 保存签批文件到本地
    public void save() {
        // Delegates to the MuPDF core, which exists only after loadingPdf has opened the file.
        core.save();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A kept view comes back as it was: the file is loaded and shown once.
        if (url != null || frame.getChildCount() > 0) {
            return;
        }
        if ("null".equals(path) || TextUtils.isEmpty(path)) {
            TextView textView = new TextView(getActivity());
            textView.setText("文件不存在");
            textView.setTextColor(Color.BLACK);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            // This second color call overrides the black set above, so the placeholder text shows
            // red.
            textView.setTextColor(Color.RED);
            frame.addView(textView);
        } else {
            uploadFile();
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000:
                    Object[] obj = (Object[]) msg.obj;
                    loading.setText("正在上传文件请稍后..." + obj[0] + "/" + obj[1]);
                    break;
                case 200:
                    // 加载PDF
                    loadingPdf();
                    break;
            }
        }
    };


    private void uploadFile() {
        // The file is named by document ID in the cache directory, and any earlier copy is deleted
        // so the download starts from an empty file.
        url = BitmapHelper.getImageCacheDir() + ID + ".pdf";
        file = new File(url);
        if (file.exists()) {
            file.delete();
        }
        OkHttpUtils.getInstane().downloadFile(path, new ProgressResponseBody.ProgressListener() {
            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done) {
            }
        }, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(500);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is copied in 2048-byte chunks, and 200 is posted only after the stream
                // is closed, so loadingPdf never opens a partly written file.
                if (response != null) {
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
                    mHandler.sendEmptyMessage(200);
                }
            }
        }, TOKEN);
    }

    // 加载PDF
    private void loadingPdf() {
        if (core == null) {
            // The Uri gives a decoded file-system path, and the full Uri string is used only when
            // there is no encoded path.
            Uri uri = Uri.fromFile(file);
            String path = Uri.decode(uri.getEncodedPath());
            if (path == null)
                path = uri.toString();
            core = openFile(path);
            // Clears search results left from a previous document.
            SearchTaskResult.set(null);
        }
        // A password-protected file stops here with no view, because requestPassword does nothing.
        if (core != null && core.needsPassword()) {
            requestPassword();
            return;
        }
        // A document with no pages counts as a failed open: the core is dropped, the toast names
        // the index, and the cached file is deleted.
        if (core != null && core.countPages() == 0) {
            core = null;
        }
        if (core == null) {
            Toast.makeText(mActivity, index + "无法加载文档", Toast.LENGTH_SHORT).show();
            file.delete();
            return;
        }
        createUI();
    }

    // 加密的PDF暂不处理
    private void requestPassword() {

    }

    /**
     * The new core is assigned to the field as well as returned; any Exception or OutOfMemoryError
     * is printed and yields null.
     */
    private MuPDFCore openFile(String path) {
        try {
            core = new MuPDFCore(getActivity(), path);
            // New file: drop the old outline data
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


    // 加载UI
    public void createUI() {
        if (core == null)
            return;
        try {
            // The anonymous subclass ignores page moves once onDestroy has cleared core, and turns
            // taps, motion and hits into no-ops.
            mDocView = new FujianMuPDFReaderView(this, null) {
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
            RelativeLayout layout = new RelativeLayout(getActivity());
            layout.addView(mDocView);
            // Once the reader is in the frame, its child count is above zero, which stops
            // onActivityCreated from loading the file a second time.
            frame.addView(layout);
            isloading = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void performPickFor(FilePicker picker) {

    }

    @Override
    public void onStart() {
        // Alerts start only when a document has been opened; before loading finishes core is null
        // and this step is skipped.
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
        // Each page view's bitmaps are released before the core is destroyed; the cached PDF is
        // then deleted so it does not outlive the fragment.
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
        if (file != null && file.exists()) {
            file.delete();
        }
        super.onDestroy();
    }

}
