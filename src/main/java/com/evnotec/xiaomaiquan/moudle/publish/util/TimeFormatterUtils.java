/*
 * Formats millisecond durations either as clock-style text or as seconds with one decimal and an
 * "s" suffix.
 */
package com.evnotec.xiaomaiquan.moudle.publish.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 时间格式转换
 */
public class TimeFormatterUtils {

    public static String formatTime(long times) {
        long second = (times / 1000) % 60;
        long restMin = (times / 1000) / 60;
        long min = restMin % 60;
        long hour = restMin / 60;

        // Hours appear only when nonzero, while minutes and seconds always take two digits; for
        // example, 3725000 ms gives "01:02:05" and 65000 ms gives "01:05".
        String time = "";
        if (hour > 9) {
            time += hour + ":";
        } else if (hour > 0) {
            time += "0" + hour + ":";
        }

        if (min > 9) {
            time += min + ":";
        } else if (min > 0) {
            time += "0" + min + ":";
        } else {
            time += "00:";
        }

        if (second > 9) {
            time += second;
        } else if (second > 0) {
            time += "0" + second;
        } else {
            time += "00";
        }

        return time;
    }

    public static String formatSecondTime(long time){
        // Root-locale symbols keep "." as the separator so parseDouble accepts the rounded text;
        // for example, 1500 ms gives "1.5s" and 2000 ms gives "2.0s".
        return  Double.parseDouble(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ROOT)).format((time * 1.0 )/1000))+ "s";
    }
}
