/* Stand-in for OkGo (com.lzy.okgo), which the registry lacks: writes the answer body to
 * destFileDir/destFileName (making the folder), reports downloadProgress on the main thread, and hands
 * the File on. */
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        Handler main = new Handler(Looper.getMainLooper());
        long lastPost = 0;
        InputStream in = body.byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                // At most one progress report every 100 ms, plus the last one below.
                long now = SystemClock.uptimeMillis();
                if (now - lastPost >= 100) {
                    lastPost = now;
                    postProgress(main);
                }
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        postProgress(main);
        return file;
    }

    private void postProgress(Handler main) {
        final Progress progress = new Progress();
        main.post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }
}
