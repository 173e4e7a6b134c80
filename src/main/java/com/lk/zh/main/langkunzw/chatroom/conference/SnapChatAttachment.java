/*
 * Stores a burn-after-reading file attachment as JSON. load fills the inherited FileAttachment
 * path, md5, url and size from a parsed object. toJson writes them back and wraps them with the
 * SnapChat type code through CustomAttachParser.packData.
 */
package com.lk.zh.main.langkunzw.chatroom.conference;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

public class SnapChatAttachment extends FileAttachment {

    private static final String KEY_MD5 = "md5";

    private static final String KEY_URL = "url";

    private static final String KEY_PATH = "path";

    private static final String KEY_SIZE = "size";

    public SnapChatAttachment() {
    }

    /**
     * Rebuilds an attachment from parsed JSON. data must not be null.
     */
    public SnapChatAttachment(JSONObject data) {
        super();
        this.load(data);
    }

    @Override
    public String toJson(boolean send) {
        JSONObject data = new JSONObject();
        try {
            // The local path is written only when send is false, so it never goes out with a sent
            // message.
            if (!send && !TextUtils.isEmpty(path)) {
                data.put(KEY_PATH, path);
            }
            if (!TextUtils.isEmpty(md5)) {
                data.put(KEY_MD5, md5);
            }
            data.put(KEY_URL, url);
            data.put(KEY_SIZE, size);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CustomAttachParser.packData(CustomAttachmentType.SnapChat, data);
    }

    private void load(JSONObject data) {
        super.path = data.getString(KEY_PATH);
        super.md5 = data.getString(KEY_MD5);
        super.url = data.getString(KEY_URL);
        // A missing size becomes 0. The other keys become null when absent.
        super.size = data.containsKey(KEY_SIZE) ? data.getLong(KEY_SIZE) : 0;
    }
}
