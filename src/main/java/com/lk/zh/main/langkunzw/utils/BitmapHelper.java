/*
 * Shrinks an image file into a JPEG in a cache folder under external files storage. The JPEG is
 * named by the MD5 of the source path, so the same source always maps to the same cache file and
 * overwrites its earlier copy.
 */
package com.lk.zh.main.langkunzw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lk.zh.main.langkunzw.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {

    /**
     * 缓存目录（图片压缩件、下载的 PDF），以分隔符结尾
     */
    public static String getImageCacheDir() {
        Context context = MyApplication.getInstance();
        File dir = new File(context.getExternalFilesDir(null), "imageCache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 压缩图片：按 2 的倍数缩小到不小于 width×height，存成 JPEG 放进缓存目录，返回新文件路径
     */
    public static String imageZoom(String path, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions first, so the full image is not decoded just to choose the
        // sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubles the sample size while halving again still leaves both sides at or above the
        // target. For example, 4000×3000 to 1000×800: 2 gives 2000×1500, then 4 would give 750 in
        // height, so inSampleSize stays 2.
        while (options.outWidth / (inSampleSize * 2) >= width && options.outHeight / (inSampleSize * 2) >= height) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("无法读取图片：" + path);
        }
        File out = new File(getImageCacheDir() + Md5Tool.hashKey(path) + ".jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            // JPEG quality 80 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
        } finally {
            // Closes the stream and frees the bitmap even when writing throws.
            fos.close();
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }
}
