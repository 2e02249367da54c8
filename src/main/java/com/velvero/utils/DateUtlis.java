/*
 * Checks whether the device's local clock falls inside an opening or supply window.
 * RestaurantisIntime splits a range at its first '-' and passes both halves to
 * CurrentTimeIsInTime. That method converts each bound with ToMinute to minutes since midnight and
 * compares them with the current minute. Any unparsable bound means no restriction.
 */
package com.velvero.utils;

import java.util.Calendar;

/**
 * 时间工具: 判断当前时刻是否在营业/供应时间内
 * 时间格式 "HH:mm", 营业时间 "HH:mm-HH:mm"; 开始和结束的那一分钟都算在内(全天为 "00:00-23:59");
 * 结束早于开始时表示跨过零点(如 "22:00-02:00")
 */
public class DateUtlis {

    /**
     * 餐厅营业时间 如 "09:30-21:00", 为空时不限制
     */
    public static boolean RestaurantisIntime(String time) {
        if (TextUtlis.isEmpty(time)) {
            return true;
        }
        int index = time.indexOf('-');
        if (index < 0) {
            return true;
        }
        return CurrentTimeIsInTime(time.substring(0, index), time.substring(index + 1));
    }

    /**
     * 菜品供应时间 如 "10:00" 到 "14:00", 任一为空或格式不对时不限制
     */
    public static boolean CurrentTimeIsInTime(String start, String end) {
        int startMinute = ToMinute(start);
        int endMinute = ToMinute(end);
        if (startMinute < 0 || endMinute < 0) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        int nowMinute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (startMinute <= endMinute) {
            return nowMinute >= startMinute && nowMinute <= endMinute;
        }
        // Wrapping window: with 22:00-02:00 the start is 1320 and the end 120. So 23:30 (1410) and
        // 01:00 (60) pass, while 12:00 (720) fails.
        return nowMinute >= startMinute || nowMinute <= endMinute;
    }

    //"HH:mm" 转为当天的分钟数, 格式不对时返回 -1
    private static int ToMinute(String time) {
        if (TextUtlis.isEmpty(time)) {
            return -1;
        }
        String[] parts = time.trim().split(":");
        try {
            int hour = Integer.parseInt(parts[0]);
            int minute = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            // Hour 24 is accepted, so "24:00" gives 1440, which the current minute (at most 1439)
            // never equals.
            if (hour < 0 || hour > 24 || minute < 0 || minute > 59) {
                return -1;
            }
            return hour * 60 + minute;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
