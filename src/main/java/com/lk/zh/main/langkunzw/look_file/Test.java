/*
 * Bean with one list field, which JSON parsing fills through the setter and callers read through
 * the getter.
 */
package com.lk.zh.main.langkunzw.look_file;

import java.util.List;

/**
 * getAllContacts.do 返回的通讯录树（fastjson 解析）
 */
public class Test {

    private List<ListDataBean> listData;

    public List<ListDataBean> getListData() {
        return listData;
    }

    public void setListData(List<ListDataBean> listData) {
        this.listData = listData;
    }
}
