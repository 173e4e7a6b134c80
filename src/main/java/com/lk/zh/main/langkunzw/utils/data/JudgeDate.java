/*
 * Checks a string against a date pattern; parse is lenient and may stop before the end, so
 * "2020-13-01abc" passes yyyy-MM-dd.
 */
package com.lk.zh.main.langkunzw.utils.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class JudgeDate {

    /**
     * date 能否按 pattern 解析为日期
     */
    public static boolean isDate(String date, String pattern) {
        try {
            new SimpleDateFormat(pattern).parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
