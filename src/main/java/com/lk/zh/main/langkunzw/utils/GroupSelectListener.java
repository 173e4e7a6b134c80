/*
 * Callback interface passing a String-to-String selection map to its one refresh method.
 */
package com.lk.zh.main.langkunzw.utils;

import java.util.HashMap;

public interface GroupSelectListener {

    //将选中人存入集合并刷新
    void refrash(HashMap<String,String> selectMap);
}
