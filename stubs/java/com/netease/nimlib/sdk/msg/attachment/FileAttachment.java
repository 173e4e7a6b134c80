/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), a cloud service the registry lacks: a file
 * attached to a message (local path, md5, url and size), written out as JSON. */
package com.netease.nimlib.sdk.msg.attachment;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class FileAttachment implements Serializable {
    protected String path;
    protected String md5;
    protected String url;
    protected long size;

    public FileAttachment() {
    }

    /** send: the JSON goes to the other side, so the local path is left out. */
    public String toJson(boolean send) {
        JSONObject data = new JSONObject();
        if (!send) {
            data.put("path", path);
        }
        data.put("md5", md5);
        data.put("url", url);
        data.put("size", size);
        return data.toJSONString();
    }
}
