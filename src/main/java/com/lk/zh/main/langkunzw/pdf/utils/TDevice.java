/*
 * Looks up the MIME type with the platform MimeTypeMap after lowercasing the extension. For
 * example, "a.tar.gz" looks up "gz", and "README", which has no dot, gets the wildcard.
 */
package com.lk.zh.main.langkunzw.pdf.utils;

import android.webkit.MimeTypeMap;

import java.io.File;

public class TDevice {

    /**
     * 按扩展名得到文件的 MIME 类型，未知时为通配类型
     */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "*/*";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type == null ? "*/*" : type;
    }
}
