/*
 * Formats the current time, tells whether a yyyy-MM-dd string is today or yesterday, and turns
 * timestamps and durations into display text. IsToday and IsYesterday parse through getDateFormat,
 * which keeps one SimpleDateFormat per thread rather than sharing one mutable formatter; the other
 * methods build their own. Parse errors in those two methods reach the caller as ParseException.
 */
package com.evnotec.xiaomaiquan.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class DayUtils {
	public static final String DATE_FORMAT1 = "yyyy-MM-dd";
	
	public static final String DATE_FORMAT2 = "yyyy-MM-dd HH:mm";
	
	public static final String DATE_FORMAT3 = "yyyy-MM-dd HH:mm:ss";
	
	public static final String DATE_FORMAT4 = "MM月dd日";
	
	public static final String DATE_FORMAT5 = "yyyy-MM";
	
	public static final String DATE_FORMAT6 = "yyyy";
	
	public static final String DATE_FORMAT7 = "MM-dd HH:mm";
	
	public static final String DATE_FORMAT8 = "yyyy-MM";
	
	public DayUtils(){
		
	}
	
	
	
	 /**
	  * Filled lazily by getDateFormat. Read it only through that method, because get() returns
	  * null on a thread that has not called it yet.
	  */
	 private static ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<SimpleDateFormat>();
	 public static String getTime(){
	    SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");       
	    long  lcc = System.currentTimeMillis();
	    String aa = formatter.format(new Date(lcc));
	    return aa;
	}

	public static boolean IsToday(String day) throws ParseException {

	    Calendar pre = Calendar.getInstance();
	    Date predate = new Date(System.currentTimeMillis());
	    pre.setTime(predate);
	    Calendar cal = Calendar.getInstance();
	     // Null or empty input returns false before any parsing.
	     if(TextUtils.isEmpty(day))
	    	 return false;
	    Date date = getDateFormat().parse(day);
	    cal.setTime(date);

	    if(cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))){

	      int diffDay = cal.get(Calendar.DAY_OF_YEAR)
	          - pre.get(Calendar.DAY_OF_YEAR);

	      if(diffDay == 0){
	        return true;
	      }
	   }

	    return false;
	}

	public static boolean IsYesterday(String day) throws ParseException{
	    Calendar pre = Calendar.getInstance();
	    Date predate = new Date(System.currentTimeMillis());
	    pre.setTime(predate);
	    Calendar cal = Calendar.getInstance();

	    Date date = getDateFormat().parse(day);
	    cal.setTime(date);

	    // Days are compared only within one year, so on 1 January the 31 December before is not
	    // reported as yesterday.
	    if(cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))){
	      int diffDay = cal.get(Calendar.DAY_OF_YEAR)
	          - pre.get(Calendar.DAY_OF_YEAR);

	      // -1 means the parsed day is exactly one calendar day before today.
	      if(diffDay == -1){
	        return true;
	      }
	    }

	    return false;
	}

	public static SimpleDateFormat getDateFormat(){
	   if(null == DateLocal.get()){
	    DateLocal.set(new SimpleDateFormat("yyyy-MM-dd" , Locale.CHINA));
	   }
	   return DateLocal.get();
	} 
	
	
	
	/**
	 * 计算两个时间相差的天数
	 */
	public static int getTimeDifference(String beginTime, String endTime){
		int result=0;
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date _beginTime=df.parse(beginTime);
			long temp=(df.parse(endTime)).getTime()-_beginTime.getTime();
			// Whole days, truncated, e.g. 08:00 to 07:00 the next day is 23 hours and gives 0. A
			// parse failure prints the stack trace and returns 0.
			result = (int) (temp / (1000 * 60 * 60 * 24));
			StringBuilder builder=new StringBuilder();
			builder.append("");
			builder.append(temp/(1000 * 60 * 60));
			builder.append("小时");
			final long timeDifference=temp/(1000 * 60 * 60)-temp/(1000 * 60 * 60)*60;
			builder.append(temp/(1000*60)-60*(temp/(1000 * 60 * 60)));
			builder.append("分");
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * *时间戳转时间*
	 * 
	 * @param times 秒级时间戳
	 * @param format
	 *            ：yyyy-MM-dd HH:mm:ss
	 */
	public static String timedate(String times, String format) {
		SimpleDateFormat sdr = new SimpleDateFormat(format);
		Long lcc = Long.valueOf(times);
		// The value is in seconds and must fit in an int, or parseInt throws
		// NumberFormatException. Multiplying by 1000L keeps the product from overflowing int.
		int i = Integer.parseInt(times);
		String times1 = sdr.format(new Date(i * 1000L));
		return times1;

	}

	/**
	 * 时间转换为能读懂的语言
	 */

	public static String stringForTime(int timeMs) {
		// Only values strictly between 0 and 24 hours are formatted, and anything else, including
		// 0, gives "00:00". For example, 3725000 gives "1时02分05秒", 65000 gives "1分5秒" and 5000
		// gives "5秒".
		if (timeMs > 0 && timeMs < 24 * 60 * 60 * 1000) {
			int totalSeconds = timeMs / 1000;
			int seconds = totalSeconds % 60;
			int minutes = (totalSeconds / 60) % 60;
			int hours = totalSeconds / 3600;

			StringBuilder mFormatBuilder = new StringBuilder();
			Formatter mFormatter = new Formatter(mFormatBuilder,Locale.getDefault());
			if (hours > 0) {
				return mFormatter.format("%d时%02d分%02d秒", hours, minutes,seconds).toString();
			}else if (minutes > 0) {
				return mFormatter.format("%d分%d秒", minutes, seconds).toString();
			}  else {
				return mFormatter.format("%d秒", seconds).toString();
			}
			
		} else {
			return "00:00";
		}
	}
	

}
