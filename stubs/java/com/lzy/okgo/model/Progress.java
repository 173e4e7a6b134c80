/* Stand-in for OkGo (com.lzy.okgo), which the registry lacks: a download progress report handed to
 * Callback.downloadProgress (the app reads none of its figures, so it carries none). */
package com.lzy.okgo.model;

public class Progress {
}
