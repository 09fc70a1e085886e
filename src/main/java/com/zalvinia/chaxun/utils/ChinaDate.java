/*
 * Converts a Gregorian date to its lunar month and day text using the calendar library's Solar and
 * Lunar classes.
 */
package com.zalvinia.chaxun.utils;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

/**
 * 农历日期，例如 "冬月初七"。
 */
public class ChinaDate {

    public static String getNongDate(int year, int month, int day) {
        Lunar lunar = Solar.fromYmd(year, month, day).getLunar();
        return lunar.getMonthInChinese() + "月" + lunar.getDayInChinese();
    }
}
