/* Stand-in for utilcode (com.blankj.utilcode.util), which the registry lacks as a support-library
 * build: a file: Uri for a file (the app declares no FileProvider). */
package com.blankj.utilcode.util;

import android.net.Uri;

import java.io.File;

public final class UriUtils {
    private UriUtils() {
    }

    public static Uri getUriForFile(File file) {
        return Uri.fromFile(file);
    }
}
