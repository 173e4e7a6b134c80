/* Stand-in for OkGo (com.lzy.okgo), which the registry lacks: download progress handed to
 * Callback.downloadProgress. totalSize is -1 when the server sends no length. */
package com.lzy.okgo.model;

public class Progress {
    public String filePath;
    public long currentSize;
    public long totalSize;
    public float fraction;
}
