/*
 * Plain holder for a parsed JSON response, with public fields named like the JSON keys so a
 * reflective mapper can fill them.
 */
package com.lk.zh.main.langkunzw.utils.data;

import java.util.List;
import java.util.Map;

/**
 * getMenuAndRole.do 的返回：data.MENU_ROLE 为权限编码串，listData 为额外的 H5 菜单
 * （name、img、code、menuType、linkUrl）
 */
public class BeanQuanxian {

    public DataBean data;
    public List<Map<String, Object>> listData;

    public DataBean getData() {
        return data;
    }

    public List<Map<String, Object>> getListData() {
        return listData;
    }

    public static class DataBean {
        public String MENU_ROLE;
    }
}
