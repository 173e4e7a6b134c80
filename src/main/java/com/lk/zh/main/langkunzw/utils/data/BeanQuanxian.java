package com.lk.zh.main.langkunzw.utils.data;

import java.util.ArrayList;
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
        if (listData == null) {
            return new ArrayList<>();
        }
        // Gson 把数字读成 Double，列表适配器按 Integer 取 badge
        for (Map<String, Object> map : listData) {
            Object badge = map.get("badge");
            if (badge instanceof Number) {
                map.put("badge", ((Number) badge).intValue());
            }
        }
        return listData;
    }

    public static class DataBean {
        public String MENU_ROLE;
    }
}
