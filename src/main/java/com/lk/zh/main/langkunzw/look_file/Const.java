/*
 * Static state shared by all tree item classes: the selection map, plus flags that choose single
 * or multiple choice, the reviewer cap and the search labels.
 */
package com.lk.zh.main.langkunzw.look_file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Const {
    public static HashMap<String, String> selected = new HashMap<>();
    public static List<String> list_num_sh=new ArrayList<>();//所需要的审核人数
    public static boolean isSingleElection=false;//是单选还是多选
    public static boolean isSerach=false;//没有做搜索
    public static int SupervisionListActivity = 1;//监督信息下所有用户的typecode
    public static boolean PAGE_SHENHE=false;//是否为审核页面
    public static boolean ISCHANGE=false;//是否取消看选中
    public static boolean ISZOOM=true;//展开地址簿还是列表
}
