/*
 * Helper for cleanup code. Each close has its own try/catch, so one failing stream does not stop
 * the rest from being closed.
 */
package com.lk.zh.main.langkunzw.pdf.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    /**
     * 依次关闭，跳过 null，忽略关闭时的异常
     */
    public static void close(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
