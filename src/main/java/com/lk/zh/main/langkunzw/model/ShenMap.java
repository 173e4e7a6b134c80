/*
 * Serializable holder for an id-to-name HashMap, letting the map be put into an Intent as one
 * extra.
 */
package com.lk.zh.main.langkunzw.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 审核人员 id→姓名，经 Intent 传给选人页
 */
public class ShenMap implements Serializable {

    private HashMap<String, String> map;

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }
}
