/*
 * Static helpers that convert between epoch times, Date objects and formatted strings, compare
 * dates, and build display labels such as "今天" or "3分钟前". The pattern constants are meant to be
 * passed to the methods that take a pattern. Most methods create a new SimpleDateFormat on each
 * call, using the default time zone and, unless Locale.CHINA is passed, the default locale. Units
 * are mixed: some methods take seconds and others milliseconds, as noted per method. Parse
 * failures end in a fixed return value (0, false, null, "" or the current time), except in
 * dataBefore and StringToCalendar, which throw.
 */
package com.evnotec.xiaomaiquan.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期处理工具类
 */
public class DateUtils {

    public static final String DATE_FORMAT1 = "yyyy-MM-dd";

    public static final String DATE_FORMAT2 = "yyyy-MM-dd HH:mm";

    public static final String DATE_FORMAT3 = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_FORMAT4 = "MM月dd日";

    public static final String DATE_FORMAT5 = "yyyy-MM";

    public static final String DATE_FORMAT6 = "yyyy";

    public static final String DATE_FORMAT7 = "MM-dd HH:mm";

    public static final String DATE_FORMAT8 = "yyyy-MM";

    public static final String DATE_FORMAT_1 = "yyyy-MM-dd";

    public static final String DATE_FORMAT_2 = "yyyy-MM";

    public static final String DATE_FORMAT_3 = "yyyy/MM/dd";

    public static final String DATE_FORMAT_4 = "HH:mm";

    public static final String DATE_FORMAT_5 = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_FORMAT_6 = "yyyy.MM.dd";

    public static final String DATE_FORMAT_7 = "yyyy-MM-dd HH:mm";

    public static int getCurrentYear(){
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getCurrentMonth(){
        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January up to 12 for December.
        return Calendar.getInstance().get(Calendar.MONTH)+1;
    }


    /**
     * @param values 年月日
     * @return 两位数字符串，如 08
     */
    public static String formatDate(int values){
        // Pads single digits, e.g. 8 becomes "08", while 12 stays "12".
        if (values<10){
            return "0"+values;
        }else {
            return String.valueOf(values);
        }
    }

    public static int[] getDateInfoBySecond(long milliSeconds) {
        // Seconds are turned into milliseconds first, e.g. 1000 becomes 1000000.
        return getDateInfoByMillion(milliSeconds * 1000L);
    }

    public static int[] getDateInfoByMillion(long milliSeconds) {
        // 根据毫秒数创建时间
        Date curDate = new Date(milliSeconds);
        // 主要类Calendar
        Calendar ca = Calendar.getInstance();
        // 很多方法都过时了，但是还是要根据类文档来变通使用
        ca.setTime(curDate);
        // Holds year, month as 1..12 and day of month, read in the default time zone.
        int[] dateInfo = {ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DAY_OF_MONTH)};
        return dateInfo;
    }

    public static long interceptionMultiTime(long currentServiceTime){
        StringBuffer stringBuffer = new StringBuffer(String.valueOf(currentServiceTime));
        // Drops the last decimal digit, the same as dividing a positive value by 10, e.g. 12345
        // becomes 1234. A one-digit input leaves an empty string, and Long.valueOf then throws
        // NumberFormatException.
        stringBuffer.deleteCharAt(stringBuffer.length()-1);
        return Long.valueOf(stringBuffer.toString()).longValue();
    }


    /**
     * 获取本地时间与服务器时间的差值
     */
    public static long getServiceOrLocalTimeDifference(long seconds) {
        // The argument is taken on a scale ten times the millisecond clock, and the result is in
        // milliseconds. For example, with the clock at 1000 ms and an input of 5000, the result is
        // (10000 - 5000) / 10 = 500.
        long difference = (System.currentTimeMillis() * 10 - seconds) / 10;
        return difference;
    }

    public static String formatDate10(long time) {
        // 转换为标准时间
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        // The argument is in seconds and is multiplied by 1000 before it is formatted.
        return date.format(new Date(time * 1000));
    }

    /**
     * 单位：毫秒
     */
    public static long getLocalJointServiceTime(long seconds) {
        // The argument is subtracted from the millisecond clock as it stands.
        return System.currentTimeMillis() - seconds;
    }

    public DateUtils() {

    }

    /**
     * Returns -1 if either date is null. Otherwise it returns whole 24-hour periods between the
     * two instants, truncated toward zero, e.g. 36 hours apart gives 1. The result is negative
     * when endday is earlier.
     */
    public static int getIntervalDays(Date startday, Date endday) {
        if (startday == null || endday == null) {
            return -1;
        }
        getDate(endday, DATE_FORMAT3);
        // 得到两个日期相差的天数
        int days = (int) ((endday.getTime() - startday.getTime())
                / (1000 * 60 * 60 * 24));
        return days;
    }

    /**
     * 几天之前或者之后的时间
     *
     * @param num   增加的天数（负数为之前）
     * @return 日期
     */
    public static long getCurrentAddTime(long time, int num) {

        Date testdate = new Date(time);

        Calendar c = Calendar.getInstance();

        c.setTime(testdate);

        // Calendar.add carries into month and year and keeps the time of day, e.g. 30 January plus
        // 3 days gives 2 February.
        c.add(Calendar.DAY_OF_MONTH, num);

        Date monday = c.getTime();

        long timeDate = monday.getTime();
        return timeDate;
    }

    /**
     * 几天之前或者之后的时间
     *
     * @param n   增加的天数（负数为之前）
     * @return 日期
     */
    public static long getCurrentAddTime(int n) {

        // Same as the overload above, but starts from the current moment.
        Date testdate = new Date();

        Calendar c = Calendar.getInstance();

        c.setTime(testdate);

        c.add(Calendar.DAY_OF_MONTH, n);

        Date monday = c.getTime();

        long timeDate = monday.getTime();
        return timeDate;
    }

    /**
     * 比较两个日期的大小（按给定格式解析）
     *
     * @param str1 第一个时间
     * @param str2 第二个时间
     * @return 比较结果，解析失败时为0
     */
    public static int compareDate2(String str1, String str2,String pattern) {
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
        // failing to parse, e.g. month 13 becomes January of the next year. The result is
        // negative, zero or positive.
        DateFormat df = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            Date date1 = df.parse(str1);
            Date date2 = df.parse(str2);
            return date1.compareTo(date2);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 比较两个日期的大小（按给定格式解析）
     *
     * @param str1 第一个时间
     * @param str2 第二个时间
     * @return true str1>str2, false str1<=str2
     */
    public static boolean compareDate(String str1, String str2,String pattern) {
        // Equal dates give false. A parse error is printed to standard output and also gives
        // false.
        DateFormat df = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            Date date1 = df.parse(str1);
            Date date2 = df.parse(str2);
            // date1==date2
            if (date1.compareTo(date2) == 0) {
                return false;
            }
            // date1>date2
            else if (date1.compareTo(date2) > 0) {
                return true;
            }
            // date1<date2
            else if (date1.compareTo(date2) < 0) {
                return false;
            }
        } catch (ParseException e) {
            System.out.print(e);
        }
        return false;
    }

    public static boolean compareBigCurrentDate(long str2,String pattern) {
        // Both sides are formatted with the pattern and parsed back, so only the fields in the
        // pattern count. With "yyyy-MM-dd", a timestamp from earlier today compares equal to now
        // and gives true, and only a later day gives false.
        String str1 = getCurrentDate(pattern);
        String str3 = stampToDate(str2,pattern);
        DateFormat df = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            Date date1 = df.parse(str1);
            Date date2 = df.parse(str3);
            // date1==date2
            if (date1.compareTo(date2) == 0) {
                return true;
            }
            // date1>date2
            else if (date1.compareTo(date2) > 0) {
                return true;
            }
            // date1<date2
            else if (date1.compareTo(date2) < 0) {
                return false;
            }
        } catch (ParseException e) {
            System.out.print(e);
        }
        return false;
    }

    /**
     * 获取当前系统时间，格式自定义
     * @param s 日期格式
     */
    public static String getCurrentDate(String s) {
        // Uses the default locale, unlike the comparison methods, which use Locale.CHINA.
        SimpleDateFormat sdf = new SimpleDateFormat(s);
        String date = sdf.format(new Date());
        return date;
    }

    /**
     * 时间戳转字符串时间
     * "yyyy-MM-dd HH:mm"
     * MM-dd HH:mm
     * yyyy
     */
    public static String stampToDate(long time, String parten) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(parten);
        // time is in milliseconds.
        Date date = new Date(time);
        res = simpleDateFormat.format(date);
        return res;
    }

    /**
     * 日期转字符串
     */
    public static String getDate(Date time, String parten) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(parten);
        return simpleDateFormat.format(time);
    }

    /**
     * 将日期long类型转换成字符串
     */
    public static String getLongToString(long time, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * 将秒级时间戳转成毫秒后按格式输出
     */
    public static String formatTen(long time, String pattern) {
        String times = time + "";
        // Appending "000" to the decimal text equals multiplying by 1000, e.g. 12 becomes 12000
        // ms.
        Long longTime = Long.valueOf(times + "000");
        return getLongToString(longTime.longValue(), pattern);
    }


    /**
     * * 将字符串转换成日期
     *
     * @param dateStr     日期的字符串形式
     * @param formatParam 日期格式
     */
    public static Date stringToDate(String dateStr, String formatParam) {
        // Any failure, including a null or unmatched string, prints the stack trace and returns
        // null.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatParam);
            return simpleDateFormat.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将字符串转化成字符串
     */
    public static String stringToString(String dateStr, String formatParam) {
        try {
            // Parsing and re-formatting with one pattern normalises lenient input, e.g. with
            // "yyyy-MM-dd" a day 30 in February comes back as the matching day in March.
            return getLongToString(new SimpleDateFormat(formatParam).parse(dateStr).getTime(), formatParam);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 将字符串转化成时间戳
     */
    public static long stringToLong(String dateStr, String formatParam) {
        try {
            return new SimpleDateFormat(formatParam).parse(dateStr).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, returns the current time in milliseconds.
            return System.currentTimeMillis();
        }
    }

    /**
     * 时间戳转成今天、昨天、前天或按格式输出的日期
     */
    public static String converTime(long timeStamp, String pableng) {
        // Compares elapsed whole seconds, not calendar days. Over 3 days (259200 s) the timestamp
        // is formatted with the pattern. Over 2 days gives "前天 ", over 1 day gives "昨天 ", and
        // anything newer, including future times, gives "今天 ". For example, 25 hours ago gives "昨天
        // ".
        long currentSeconds = System.currentTimeMillis() / 1000;
        long timeStampSeconds = timeStamp / 1000;
        long timeDifference = currentSeconds - timeStampSeconds;
        long yusuday = 24 * 3600 * 3;
        long monthday = 24 * 3600 * 2;
        long sevenday = 24 * 3600 * 1;
        if (timeDifference > yusuday) {
            return getDayTime((long) timeStamp, pableng);
        } else {
            if (timeDifference > monthday) {
                return "前天 ";
            } else if (timeDifference > sevenday) {
                return "昨天 ";
            } else {
                return "今天 ";
            }
        }
    }

    public static String getChatTime(long timeStamp) {
        return DateUtils.getMinTime(timeStamp);
    }

    public static String getPrefix(long timeStamp) {
        long currentSeconds = System.currentTimeMillis();
        long timeDifference = currentSeconds - timeStamp;
        // 259200000 ms is 3 days. Older times give "yy-MM-dd" followed by "yyyy/MM/dd". Times
        // between 1 and 3 days old give only "yyyy/MM/dd", and the last 24 hours give "HH:mm".
        if (timeDifference > 259200000) {
            return getDayTime(timeStamp) + " " + getMinTime(timeStamp);
        } else {
            if (timeDifference > 2 * 86400 * 1000l) {
                return getMinTime(timeStamp);
            } else if (timeDifference > 86400 * 1000l) {
                return getMinTime(timeStamp);
            } else {
                return DateUtils.getLongToString(timeStamp, "HH:mm");
            }
        }
    }

    public static String getDayTime(long time) {
        // "yy" keeps only the last two digits of the year.
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
        return format.format(new Date(time));
    }

    public static String getDayTime(long time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(time));
    }

    public static String getMinTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(new Date(time));
    }


    /**
     * @param serviceTime 服务器当前时间
     * @param time        发帖时间
     */
    public static String getInterval(long serviceTime, long time) {
        try {
            // Both values are in milliseconds. A 150-second gap gives sec = 150, which is under
            // 3600, so the result is "2分钟前". A 90-minute gap gives sec = 5400 and 5400 / 3600 = 1,
            // so "1小时前". A month is counted as 30 days, so gaps of 360 days or more show the full
            // year.
            long mTime = serviceTime - time;
            long sec = mTime / 1000;
            if (sec <= 0) {
                return "刚刚";
            } else if (sec < 60) {
                //60秒内为多少秒前
                return (mTime % (60 * 1000)) / 1000 + "秒前";
            } else if (sec / 60 < 60) {
                //60分钟内为多少分钟前
                return (mTime % (60 * 60 * 1000)) / (60 * 1000) + "分钟前";
            } else if (sec / (60 * 60) < 24) {
                //24小时内为多少小时前
                return (sec / (60 * 60)) + "小时前";
            } else if (sec / (60 * 60 * 24) < 2) {
                //1天至2天,显示昨日具体时间
                return "昨天" + new SimpleDateFormat("HH:mm").format(time);
            } else if (sec / (60 * 60 * 24) < 3) {
                //2天至3天,显示前天具体时间
                return "前天" + new SimpleDateFormat("HH:mm").format(time);
            } else if (sec / (60 * 60 * 24) < 30) {
                //30天内显示某月某日 HH:mm
                return new SimpleDateFormat("MM月dd日 HH:mm").format(time);
            } else if (sec / (60 * 60 * 24 * 30) < 12) {
                //一年内显示某月某日
                return new SimpleDateFormat("MM月dd日").format(time);
            } else {
                //显示某年某月某日
                return new SimpleDateFormat("yyyy年MM月dd日").format(time);
            }
        } catch (Exception e) {
            // Any exception while formatting gives an empty string.
            return "";
        }

    }

    /**
     * Throws ParseException when data does not match format. A value for today parsed without a
     * time lands on midnight, so it already counts as before now.
     */
    public static boolean dataBefore(String format, String data) throws Exception {
        Date currentdate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        Date date = sdf.parse(data);
        return date.before(currentdate);
    }

    /**
     * A yyyy-MM-dd value parses to midnight, so today's own date also returns true. Results are
     * printed to standard output, and parse errors return false.
     */
    public static boolean compareDate(String data) {
        try {
            Date currentdate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_1, Locale.CHINA);
            Date date = sdf.parse(data);
            if (date.before(currentdate)) {
                System.out.print("早于今天");
                return true;
            } else {
                System.out.print("晚于今天");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String parseTime(Long currentTime){
        // Splits a millisecond duration, e.g. 3725000 gives "1:02:05". Under an hour the hour is
        // left out, e.g. 65000 gives "01:05". Hours are not capped at 24.
        long millSecond = (currentTime / 1000) % 60; // 秒
        long minute = (currentTime / 60000) % 60 ; // 分钟
        long hour = (currentTime / 3600000); // 小时
        if (hour == 0) {
            return String.format(Locale.CHINA, "%s:%s",
                    minute < 10 ? "0" + minute : minute,
                    millSecond < 10 ? "0" + millSecond : millSecond);
        } else {
            return String.format(Locale.CHINA, "%s:%s:%s",
                    hour + "",
                    minute < 10 ? "0" + minute : minute,
                    millSecond < 10 ? "0" + millSecond: millSecond);
        }
    }

    public static String parseDay(Long currentTime) {
        // e.g. 90061000 ms gives 1501 % 60 = 1 minute, 25 % 24 = 1 hour and 1 day, so "1天01时01分".
        // Seconds are dropped.
        long minute = (currentTime / 60000) % 60; // 分钟
        long hour = (currentTime / 3600000) % 24; // 小时
        long day = (currentTime / 86400000);
        return String.format(Locale.CHINA, "%s天%s时%s分",
                day+"",
                hour < 10 ? "0" + hour : hour+"",
                minute < 10 ? "0" + minute : minute);
    }

    public static String getDuration(long currentTime) {
        // Zero or negative input gives "00:00". Hours are dropped, so 3725000 ms gives "02:05".
        if (currentTime <= 0) {
            return "00:00";
        }
        long millSecond = (currentTime / 1000) % 60; // 秒
        long minute = (currentTime / 60000) % 60 ; // 分钟
        return String.format(Locale.CHINA, "%s:%s",
                minute < 10 ? "0" + minute : minute,
                millSecond < 10 ? "0" + millSecond : millSecond);
    }

    public static Calendar StringToCalendar(final String dateStr, String pattern) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            // An unmatched string surfaces as an unchecked IllegalArgumentException that wraps the
            // ParseException.
            throw new IllegalArgumentException(e);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * 返回当前时间和系统时间的差值
     * serverTime 服务器时间
     */
    public static long getIntervalNowTime(long serverTime) {
        // Taking the absolute value gives the same result whether serverTime is ahead of or behind
        // the device clock.
        return Math.abs(System.currentTimeMillis() - serverTime);
    }

    /**
     * 根据生日获取用户年龄
     */
    public static int getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        if (now.getTime().before(birthday)) {     //出生日期晚于当前时间，无法计算
            return 0;
        }
        int yearNow = now.get(Calendar.YEAR);  //当前年份
        int monthNow = now.get(Calendar.MONTH);  //当前月份
        int dayOfMonthNow = now.get(Calendar.DAY_OF_MONTH); //当前日期
        now.setTime(birthday);
        int yearBirth = now.get(Calendar.YEAR);
        int monthBirth = now.get(Calendar.MONTH);
        int dayOfMonthBirth = now.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;   //计算整岁数
        // The whole-year count is lowered by one while this year's birthday is still ahead. When
        // the month matches, the day decides: on the birthday itself the age is not lowered.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;//当前日期在生日之前，年龄减一
                }
            } else {
                age--;//当前月份在生日之前，年龄减一
            }
        }
        return age;
    }

    public static String getAstro(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

// 星座名称
        String[] constellationArr = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
                "天秤座", "天蝎座", "射手座", "摩羯座"};
// 星座结束日期
        int[] constellationEdgeDay = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};
        // The index starts at the 1-based month and drops by one before that month's edge day. For
        // example, 10 January gives 0, which is 摩羯座; 25 March (edge 21) stays 3, which is 白羊座; 25
        // December gives 12, the repeated 摩羯座 at the end.
        int index = month;
// 所查询日期在分割日之前，索引-1，否则不变
        if (day < constellationEdgeDay[month - 1]) {
            index = index - 1;
        }
// 返回索引指向的星座string
        return constellationArr[index];
    }
}
