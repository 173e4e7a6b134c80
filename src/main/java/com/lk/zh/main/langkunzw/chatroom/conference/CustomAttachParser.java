/*
 * Wraps a custom message payload as a JSON string with an integer type and a nested data object.
 */
package com.lk.zh.main.langkunzw.chatroom.conference;

import com.alibaba.fastjson.JSONObject;

/**
 * 自定义消息附件的打包格式：{"type":CustomAttachmentType,"data":{...}}
 */
public class CustomAttachParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        // For example, type 5 with data {"a":1} yields an object holding "type":5 and
        // "data":{"a":1}.
        object.put(KEY_TYPE, type);
        object.put(KEY_DATA, data);
        return object.toJSONString();
    }
}
