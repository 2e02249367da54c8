/*
 * Checks DateUtlis's two opening-hours methods with "HH:mm" ranges built relative to the minute
 * each check runs in. Both ends of a range count as open, an end earlier than its start wraps past
 * midnight, and null or empty hours count as open.
 */
package com.velvero.utils;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Hours are built around the current minute; a check that straddles a minute change is run again.
 */
public class DateUtlisTest {

    private interface Check {
        boolean at(int nowMinute);
    }

    private static int nowMinute() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private static String hm(int minute) {
        // Any minute, negative or past a day, is wrapped into 0..1439 first: hm(-1) gives 1439,
        // which is "23:59", and hm(1500) gives 60, which is "01:00".
        minute = ((minute % 1440) + 1440) % 1440;
        return String.format("%02d:%02d", minute / 60, minute % 60);
    }

    private static boolean check(Check check) {
        while (true) {
            int before = nowMinute();
            boolean result = check.at(before);
            // If the minute changed, the result could belong to either minute, so the lambda runs
            // again. The loop ends on the first run that starts and ends in the same minute.
            if (nowMinute() == before) {
                return result;
            }
        }
    }

    @Test
    public void restaurantHoursIncludeTheOpeningAndClosingMinutes() {
        // Near midnight the range itself wraps: at n = 30 it reads "23:30-01:30".
        assertTrue(check(n -> DateUtlis.RestaurantisIntime(hm(n - 60) + "-" + hm(n + 60))));
        assertTrue(check(n -> DateUtlis.RestaurantisIntime(hm(n) + "-" + hm(n + 1))));
        assertTrue(check(n -> DateUtlis.RestaurantisIntime(hm(n - 1) + "-" + hm(n))));
        assertFalse(check(n -> DateUtlis.RestaurantisIntime(hm(n + 1) + "-" + hm(n + 60))));
        assertFalse(check(n -> DateUtlis.RestaurantisIntime(hm(n - 60) + "-" + hm(n - 1))));
    }

    @Test
    public void hoursEndingBeforeTheyStartRunPastMidnight() {
        assertTrue(check(n -> DateUtlis.RestaurantisIntime(hm(n) + "-" + hm(n - 1))));
        // At n = 600, "10:01-09:59" covers every minute except 10:00, so the result must be false.
        assertFalse(check(n -> DateUtlis.RestaurantisIntime(hm(n + 1) + "-" + hm(n - 1))));
    }

    @Test
    public void dishSupplyTimesAndMissingHours() {
        assertTrue(check(n -> DateUtlis.CurrentTimeIsInTime(hm(n), hm(n + 30))));
        assertFalse(check(n -> DateUtlis.CurrentTimeIsInTime(hm(n - 30), hm(n - 1))));
        assertFalse(check(n -> DateUtlis.CurrentTimeIsInTime(hm(n + 1), hm(n + 30))));
        assertTrue(DateUtlis.RestaurantisIntime(null));
        assertTrue(DateUtlis.RestaurantisIntime(""));
        assertTrue(DateUtlis.CurrentTimeIsInTime(null, null));
    }
}
