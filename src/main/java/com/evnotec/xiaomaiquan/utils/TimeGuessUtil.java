package com.evnotec.xiaomaiquan.utils;

/**
 * Server times come in seconds, milliseconds or finer units (ms x 10, microseconds). Values
 * below 1e11 are taken as seconds (ms that small would be before 1973); values of 1e13 and more
 * (ms after 2286) are divided by 10 until they fit. Zero and negative values stay as they are.
 */
public class TimeGuessUtil {

    private static final long MIN_MS = 100000000000L;
    private static final long MAX_MS = 10000000000000L;

    public static long guessTimeAsMs(long time) {
        if (time <= 0) {
            return time;
        }
        if (time < MIN_MS) {
            return time * 1000;
        }
        while (time >= MAX_MS) {
            time /= 10;
        }
        return time;
    }
}
