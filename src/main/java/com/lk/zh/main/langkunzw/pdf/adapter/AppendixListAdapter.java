/*
 * Binds a RecyclerView list of attachments, where each row shows a file name and one button that
 * either downloads the file or, once it is downloaded, opens it. A download writes the response
 * bytes into the attachment folder from AppConfig. It then marks the row's FileType as downloaded,
 * records the saved path and rebinds the row, so the button switches to opening the file.
 */
package com.lk.zh.main.langkunzw.pdf.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lk.zh.main.langkunzw.R;
import com.lk.zh.main.langkunzw.pdf.bean.FileType;
import com.lk.zh.main.langkunzw.pdf.config.AppConfig;
import com.lk.zh.main.langkunzw.pdf.http.ApiHttpClient;
import com.lk.zh.main.langkunzw.pdf.utils.StreamUtils;
import com.lk.zh.main.langkunzw.pdf.utils.TDevice;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppendixListAdapter extends BaseQuickAdapter<FileType, BaseViewHolder> {


    public AppendixListAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.appendix_list_item, null);
    }

    @Override
    protected void convert(BaseViewHolder holder, final FileType item, final int position, boolean isScrolling) {

        holder.setText(R.id.tv_name,item.getFILENAME());
        // The listener is set again on every bind because rows are recycled; the button's action
        // depends only on the item's downloaded flag.
        if(item.isDownloaded()){
            holder.setText(R.id.download_btn,"打开");
            holder.getView(R.id.download_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFile(item.getOutPath());
                }
            });
        }else{
            holder.setText(R.id.download_btn,"下载");
            holder.getView(R.id.download_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the one seen at bind time, and downloadFile uses it to update
                    // that row when the download ends.
                    downloadFile((Button)view,position,item.getID(),item.getWj_type(),item.getFILENAME());
                }
            });
        }
    }

    private void openFile(String path){
        File file = new File(path);
        Intent intent = new Intent();
        // Lets the activity start even when mContext is not an Activity. Any failure to start,
        // such as no app for the MIME type, shows a toast instead.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        String type = TDevice.getMIMEType(file);
        intent.setDataAndType(Uri.fromFile(file), type);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mContext, "无法打开文件", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved first. The separator is
     * added to the base so that a sibling such as /data/app2/x does not count as inside /data/app,
     * and a fileName of ../x resolves outside the folder and gives false.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private void downloadFile(final Button button , final int position, String id, String type,final String fileName) {
        // The regex .* accepts a response of any content type.
        final String[] fileTypes = {".*"};
        String url = "leadership/app/documents/signFileDownload.do";
        RequestParams params = new RequestParams();
        params.put("wjid",id);
        params.put("wj_type",type);
        ApiHttpClient.get(url, params, new BinaryHttpResponseHandler(fileTypes) {
            @Override
            public void onRetry(int retryNo) {
                super.onRetry(retryNo);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // The fraction of bytes received, shown as a whole percent: 512 of 2048 gives
                // 0.25, shown as 25.
                double count = (bytesWritten * 1.0 / totalSize);
                int percent = (int) (count * 100);
                button.setText("完成"+percent+"%");
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                button.setText("下载失败");

            }

            @Override
            public void onSuccess(int arg0, Header[] headers, byte[] binaryData) {
                File saveFileTmp = new File(AppConfig.DEFAULT_SAVE_APPENDIX_PATH);
                if (!saveFileTmp.exists()) {
                    saveFileTmp.mkdirs();
                }
                File out = new File(saveFileTmp,fileName);
                InputStream is = new ByteArrayInputStream(binaryData);
                FileOutputStream os = null;
                try {
                    // Rejects a file name that would place the file outside the attachment folder.
                    if (!isInsideFolder(saveFileTmp, out)) {
                        button.setText("下载失败");
                        return;
                    }
                    // An earlier copy with the same name is replaced.
                    if (out.exists()) {
                        out.delete();
                    }
                    out.createNewFile();
                    os = new FileOutputStream(out, false);
                    byte[] buffer = new byte[2048];
                    int cnt = 0;
                    // Copies the in-memory bytes to disk in chunks of up to 2048 bytes.
                    while ( (cnt= is.read(buffer)) != -1) {
                       os.write(buffer, 0, cnt);
                    }
                    os.flush();
                    button.setText("打开");
                    // Updates the model at the bound position, then notifyItemChanged rebinds the
                    // row so its listener opens the saved path.
                    getData().get(position).setDownloaded(true);
                    getData().get(position).setOutPath(out.getPath());
                    notifyItemChanged(position);
                } catch (IOException e) {
                    e.printStackTrace();
                    button.setText("下载失败");
                } finally {
                    // Closes both streams on every path, including the early return when the name
                    // is rejected.
                    StreamUtils.close(is, os);
                }
            }

        });
    }
}
