/*
 * Builds a five-wheel date-and-time picker inside a given view and reads the choice back as text.
 * initDateTimePicker must run before getTime. It looks up the five WheelViews, sizes their text
 * from screenheight, and fills them with NumericAdapter ranges and one DayAdapter. getTime turns
 * the wheels' current indexes back into a date string. The year and month wheels share one change
 * listener that rebuilds the day wheel, so the day count and weekday labels follow the chosen
 * month.
 */
package com.lk.zh.main.langkunzw.utils.data;

import android.view.View;

import com.lk.zh.main.langkunzw.R;

import java.util.Calendar;

/**
 * 日期时间滚轮：年、月、日(带星期)、时、分。getTime() 返回 "yyyy-MM-dd HH:mm"。
 */
public class WheelWeekMain {
    /**
     * The year wheel covers 1990 to 2100 inclusive, which is 111 entries. A year's wheel index is
     * the year minus START_YEAR.
     */
    private static final int START_YEAR = 1990, END_YEAR = 2100;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to the first entry.
     */
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private View view;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hour;
    private WheelView wv_minute;
    /**
     * Must be set by the caller before initDateTimePicker, which divides it by 50 for the text
     * size. For example, 1920 gives 38, and 0 gives size 0.
     */
    public int screenheight;

    public WheelWeekMain(View view, boolean hasSelectTime) {
        this.view = view;
    }

    /**
     * @param month 从0开始的月份(Calendar.MONTH)
     */
    public void initDateTimePicker(int year, int month, int day, int h, int m) {
        wv_year = (WheelView) view.findViewById(R.id.wv_year);
        wv_month = (WheelView) view.findViewById(R.id.wv_month);
        wv_day = (WheelView) view.findViewById(R.id.wv_day);
        wv_hour = (WheelView) view.findViewById(R.id.wv_hour);
        wv_minute = (WheelView) view.findViewById(R.id.wv_minute);

        // 字体大小按屏幕高度
        int textSize = screenheight / 50;
        wv_year.setTextSize(textSize);
        wv_month.setTextSize(textSize);
        wv_day.setTextSize(textSize);
        wv_hour.setTextSize(textSize);
        wv_minute.setTextSize(textSize);

        wv_year.setAdapter(new NumericAdapter(START_YEAR, END_YEAR, "%d"));
        wv_year.setLabel("年");
        // The index is an offset from START_YEAR, so 2024 selects item 34.
        wv_year.setCurrentItem(year - START_YEAR);

        wv_month.setAdapter(new NumericAdapter(1, 12, "%02d"));
        wv_month.setLabel("月");
        wv_month.setCyclic(true);
        // month is already 0-based, which equals the index of its entry in the 1-to-12 list. For
        // example, month 1 shows "02".
        wv_month.setCurrentItem(month);

        // DayAdapter takes the same 0-based month that Calendar.set expects.
        wv_day.setAdapter(new DayAdapter(year, month));
        wv_day.setCyclic(true);
        // day is 1-based, so the 6th is item 5.
        wv_day.setCurrentItem(day - 1);

        // 年、月变了，日子的天数和星期跟着变
        OnWheelChangedListener dateListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The year wheel's offset plus START_YEAR and the month wheel's index are exactly
                // the Calendar year and 0-based month.
                DayAdapter adapter = new DayAdapter(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem());
                wv_day.setAdapter(adapter);
                // Keeps the selection inside the new month. Moving from the 31st (item 30) to
                // April, which has 30 items, moves the selection to item 29.
                if (wv_day.getCurrentItem() > adapter.getItemsCount() - 1) {
                    wv_day.setCurrentItem(adapter.getItemsCount() - 1);
                }
            }
        };
        wv_year.addChangingListener(dateListener);
        wv_month.addChangingListener(dateListener);

        wv_hour.setAdapter(new NumericAdapter(0, 23, "%02d"));
        wv_hour.setLabel("时");
        wv_hour.setCyclic(true);
        wv_hour.setCurrentItem(h);

        wv_minute.setAdapter(new NumericAdapter(0, 59, "%02d"));
        wv_minute.setLabel("分");
        wv_minute.setCyclic(true);
        wv_minute.setCurrentItem(m);
    }

    public String getTime() {
        // Indexes convert back by adding START_YEAR to the year and one to month and day. Year
        // item 34, month 1, day 5, hour 9 and minute 5 give "2024-02-06 09:05".
        String date = String.format("%d-%02d-%02d", START_YEAR + wv_year.getCurrentItem(),
                wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
        return date + String.format(" %02d:%02d", wv_hour.getCurrentItem(), wv_minute.getCurrentItem());
    }

    /** min 到 max 的数字 */
    private static class NumericAdapter implements WheelAdapter {
        private final int min, max;
        private final String format;

        NumericAdapter(int min, int max, String format) {
            this.min = min;
            this.max = max;
            this.format = format;
        }

        @Override
        public int getItemsCount() {
            // The range is inclusive, so 0 to 59 gives 60 items.
            return max - min + 1;
        }

        @Override
        public String getItem(int index) {
            return String.format(format, min + index);
        }

        @Override
        public int getMaximumLength() {
            // The width is taken from max; for example, "2100" gives 4.
            return String.format(format, max).length();
        }
    }

    /** 一个月的每一天，带星期，如 "06日 周一" */
    private static class DayAdapter implements WheelAdapter {
        private final int year, month, count;

        DayAdapter(int year, int month) {
            this.year = year;
            this.month = month;
            Calendar calendar = Calendar.getInstance();
            // clear() drops the current time, so the calendar holds only this date.
            // getActualMaximum then gives, for example, 29 for February 2024 and 28 for February
            // 2023.
            calendar.clear();
            calendar.set(year, month, 1);
            count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        @Override
        public int getItemsCount() {
            return count;
        }

        @Override
        public String getItem(int index) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, index + 1);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the minus one. Index 5 yields day "06"
            // followed by that date's weekday.
            return String.format("%02d日 %s", index + 1, WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
        }

        @Override
        public int getMaximumLength() {
            // A fixed width for one label: two digits, the day sign, a space and two weekday
            // characters make six.
            return 6;
        }
    }
}
