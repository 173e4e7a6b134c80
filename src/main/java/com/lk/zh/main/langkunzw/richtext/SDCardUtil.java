/*
 * Builds, once when the class loads, the path of a richtext folder under the app's external files
 * directory, creating the folder if absent.
 */
package com.lk.zh.main.langkunzw.richtext;

import com.lk.zh.main.langkunzw.MyApplication;

import java.io.File;

/**
 * 画板等保存图片的目录（应用外部文件目录下），以分隔符结尾
 */
public class SDCardUtil {

    public static String SDCardRoot = getRoot();

    private static String getRoot() {
        File dir = new File(MyApplication.getInstance().getExternalFilesDir(null), "richtext");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }
}
