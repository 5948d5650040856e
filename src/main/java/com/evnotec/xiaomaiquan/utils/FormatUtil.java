/*
 * Turns timestamps and durations into display text and parses date strings. TimeDistance pairs the
 * current time with a target and compares their calendar fields in the device's default time zone.
 * getHumanTimeDistance uses it to pick one of four patterns from an options object. The short
 * options subclass only swaps patterns, so the caller chooses long or short text by the options
 * instance it passes. The duration formatters are plain arithmetic on milliseconds.
 */
package com.evnotec.xiaomaiquan.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration texts. Dates are "yyyy-MM-dd" in the device time zone, as the API sends and
 * takes them.
 */
public class FormatUtil {

    /**
     * "yyyy-MM-dd"; "" for a time that is not positive (unknown birthday).
     */
    public static String formatMsAsYYYYMMDD(long timeMs) {
        if (timeMs <= 0) {
            return "";
        }
        // A new SimpleDateFormat is made on each call because that class keeps mutable state and
        // must not be shared between threads; it formats in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timeMs));
    }

    /**
     * Reads "yyyy-MM-dd" (any separators) or "yyyyMMdd" as local midnight; 0 when it can't.
     */
    public static long parseTimeMsFromYYYYMMDD(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        // Splits on runs of non-digits: a "yyyy-M-d" or "yyyy/MM/dd HH:mm" text yields year, month
        // and day first, and any later parts are ignored. Leading non-digits produce an empty
        // first part, which parseInt rejects, so the method returns 0.
        String[] parts = text.trim().split("\\D+");
        // Only a text that is one 8-digit run is cut 4/2/2 into year, month and day; a run of any
        // other length falls through to the length check and gives 0.
        if (parts.length == 1 && parts[0].length() == 8) {
            parts = new String[]{parts[0].substring(0, 4), parts[0].substring(4, 6), parts[0].substring(6)};
        }
        if (parts.length < 3) {
            return 0;
        }
        try {
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            // This check rejects month 13 or day 0. A day 31 in a 30-day month passes, and the
            // lenient default Calendar rolls it over to the first day of the next month.
            if (year <= 0 || month < 1 || month > 12 || day < 1 || day > 31) {
                return 0;
            }
            Calendar calendar = Calendar.getInstance();
            // clear sets the hour, minute, second and millisecond to 0, so the result is local
            // midnight instead of carrying the current time of day.
            calendar.clear();
            calendar.set(year, month - 1, day);
            return calendar.getTimeInMillis();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * "Now" is the wall clock at the moment of the call.
     */
    public static TimeDistance parseTimeDistance(long targetTimeMs) {
        return new TimeDistance(System.currentTimeMillis(), targetTimeMs);
    }

    /**
     * Today: "HH:mm"; yesterday: "昨天 HH:mm"; this year: "MM-dd HH:mm"; else "yyyy-MM-dd HH:mm"
     * (the short options leave the hour out except for today).
     */
    public static String getHumanTimeDistance(long timeMs, DefaultDateFormatOptions options) {
        TimeDistance distance = parseTimeDistance(timeMs);
        String pattern;
        // The checks run in order, so the first match wins: same day, then yesterday, then same
        // year, then anything else. A future time in this year that is neither today nor yesterday
        // gets the same-year pattern.
        if (distance.isSameDay()) {
            pattern = options.mToday;
        } else if (distance.isYesterday()) {
            pattern = options.mYesterday;
        } else if (distance.isSameYear()) {
            pattern = options.mSameYear;
        } else {
            pattern = options.mOther;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMs));
    }

    /**
     * Voice length: 5 s as 5", 65 s as 1'05" (rounded to the nearest second).
     */
    public static String getHumanTimeDuration(long durationMs) {
        // Adding 500 before the integer division rounds to the nearest second: 1499 ms gives 1 s,
        // 1500 ms gives 2 s and 59500 ms gives 60 s. Large negatives are clamped to 0.
        long seconds = Math.max(0, (durationMs + 500) / 1000);
        if (seconds < 60) {
            return seconds + "\"";
        }
        // 60 s or more shows minutes and two-digit seconds: 65 s gives 1'05" and 600 s gives
        // 10'00".
        return String.format(Locale.CHINA, "%d'%02d\"", seconds / 60, seconds % 60);
    }

    /**
     * Video length: "mm:ss", or "h:mm:ss" from one hour on (whole seconds, cut down).
     */
    public static String getHumanTimeDuration2(long durationMs) {
        // The division cuts down: 59999 ms gives 59 s, shown as 00:59.
        long seconds = Math.max(0, durationMs / 1000);
        if (seconds >= 3600) {
            // From one hour on the hours are not padded: 3725000 ms is 3725 s, shown as 1:02:05.
            return String.format(Locale.CHINA, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The patterns are package-private fields, so only classes in this package, such as the short
     * subclass, can change them.
     */
    public static class DefaultDateFormatOptions {
        String mToday = "HH:mm";
        String mYesterday = "昨天 HH:mm";
        String mSameYear = "MM-dd HH:mm";
        String mOther = "yyyy-MM-dd HH:mm";
    }

    public static class DefaultShortDateFormatOptions extends DefaultDateFormatOptions {
        public DefaultShortDateFormatOptions() {
            mYesterday = "昨天";
            mSameYear = "MM-dd";
            mOther = "yyyy-MM-dd";
        }
    }

    /**
     * A target time seen from now, by calendar fields of the device time zone (month is 0-based).
     */
    public static class TimeDistance {
        private final long mCurrentTimeMs;
        private final long mTargetTimeMs;
        /**
         * Calendar.getInstance takes the default time zone and locale at construction, so every
         * field comparison uses them.
         */
        private final Calendar mCurrent = Calendar.getInstance();
        private final Calendar mTarget = Calendar.getInstance();

        TimeDistance(long currentTimeMs, long targetTimeMs) {
            mCurrentTimeMs = currentTimeMs;
            mTargetTimeMs = targetTimeMs;
            mCurrent.setTimeInMillis(currentTimeMs);
            mTarget.setTimeInMillis(targetTimeMs);
        }

        public long getCurrentTimeMs() {
            return mCurrentTimeMs;
        }

        public long getTargetTimeMs() {
            return mTargetTimeMs;
        }

        public int getTargetYear() {
            return mTarget.get(Calendar.YEAR);
        }

        public int getTargetMonth() {
            return mTarget.get(Calendar.MONTH);
        }

        public int getTargetDayOfMonth() {
            return mTarget.get(Calendar.DAY_OF_MONTH);
        }

        public boolean isSameYear() {
            return mCurrent.get(Calendar.YEAR) == mTarget.get(Calendar.YEAR);
        }

        /**
         * Week numbers follow the default locale's first day of the week, and this compares the
         * number alone.
         */
        public boolean isSameWeekOfYear() {
            return mCurrent.get(Calendar.WEEK_OF_YEAR) == mTarget.get(Calendar.WEEK_OF_YEAR);
        }

        public boolean isSameDayOfWeek() {
            return mCurrent.get(Calendar.DAY_OF_WEEK) == mTarget.get(Calendar.DAY_OF_WEEK);
        }

        boolean isSameDay() {
            // The day of the year repeats every year, so the year must match as well.
            return isSameYear() && mCurrent.get(Calendar.DAY_OF_YEAR) == mTarget.get(Calendar.DAY_OF_YEAR);
        }

        boolean isYesterday() {
            // The clone keeps mCurrent unchanged. Going back a day from the first day of a year
            // lands on the last day of the previous year, which is why the year is compared as
            // well as the day.
            Calendar yesterday = (Calendar) mCurrent.clone();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            return yesterday.get(Calendar.YEAR) == mTarget.get(Calendar.YEAR)
                    && yesterday.get(Calendar.DAY_OF_YEAR) == mTarget.get(Calendar.DAY_OF_YEAR);
        }
    }
}
