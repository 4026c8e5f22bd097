/*
 * Static helpers that format the current time, or a time shifted by days or months, into fixed
 * SimpleDateFormat patterns, and convert compact yyyyMMddHHmmss server strings into other
 * patterns. Every method builds its own formatter in the default locale and time zone, so no
 * formatter is shared between calls. Failures do not throw. A parse error is printed and gives an
 * empty string, null or -1 depending on the method, and the day-shifting methods return an empty
 * string on any exception. FileManager uses the yyyyMMdd variants to name its daily log files.
 */
package com.seldenia.mmhatchforimg6486.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间转换工具类
 */
public class DateUtil {
	/**
	 * 获得时间戳
	 * 
	 * @return
	 */
	public static long getLongtime() {
		Date now = new Date();
		return now.getTime();
	}

	/**
	 * 获取指定格式的时间
	 * 
	 * @return
	 */
	private static String getFormat(String format) {
		Date now = new Date();
		// A fresh SimpleDateFormat per call avoids sharing one between threads, because
		// SimpleDateFormat is not thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String newtime = formatter.format(now);
		return newtime;
	}

	/**
	 * 获取时间格式yyyyMMddHHmmss
	 * 
	 * @return
	 */
	public static String _getFormalTime() {
		// Gives 14 digits with no separators, the same layout that parseDate and the string
		// converters expect as input.
		return getFormat("yyyyMMddHHmmss");
	}

	/**
	 * 获取时间格式yyyyMMddHHmmssSSS
	 * 
	 * @return
	 */
	public static String getFormalTimeStamp() {
		return getFormat("yyyyMMddHHmmssSSS");
	}

	/**
	 * 获取时间格式yyyy-MM-dd HH:mm:ss
	 * 
	 * @return
	 */
	public static String getFormalTime() {
		return getFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 获取时间格式yyyy-MM-dd
	 * 
	 * @return
	 */
	public static String getFormatTimeByYMD() {
		return getFormat("yyyy-MM-dd");
	}

	/**
	 * 取上一月时间
	 * 
	 * @return
	 */
	public static String getFormatPreMonthByYMD() {
		String str = "";
		Calendar lastDate = Calendar.getInstance();
		// Calendar clamps the day when the earlier month is shorter: a 31st stepped back into a
		// 30-day month becomes the 30th.
		lastDate.add(Calendar.MONTH, -1);// 减一个月

		Date date = lastDate.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		str = format.format(date);
		return str;
	}

	/**
	 * 获取时间格式MM月dd日
	 * 
	 * @return
	 */
	public static String getFormatTimeByMD() {
		String time = getFormat("MM-dd");
		// Only the single '-' between month and day is replaced, and 日 is appended. Month and day
		// keep two digits each, with leading zeros.
		return time.replaceFirst("-", "月") + "日";
	}

	/**
	 * 获取星期标记
	 * 
	 * @return
	 */
	public static String getFormatTimeByWeek() {
		// The two leading spaces in the pattern are literal and appear in the result. EEE gives
		// the short weekday name of the default locale.
		return getFormat("  EEE");
	}

	/**
	 * 获取小时
	 * 
	 * @return
	 */
	public static int getFormatTimeByHour() {
		String time = getFormat("HH");
		// "HH" yields 00–23, which parses to an int from 0 to 23.
		return Integer.valueOf(time).intValue();
	}

	/**
	 * 把String类型的时间转为Date
	 * 
	 * @param date
	 *            ：String类型的时间
	 * @return
	 */
	public static Date parseDateTime(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date d = null;
		try {
			// On failure d stays null. getNextDay and getNextDayByDate rely on the resulting
			// NullPointerException being caught.
			d = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * 格式化服务器返回的String
	 * 
	 * @param date
	 * @return
	 */
	public static String getFormatDateByString(String date) {
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
		String s = "";
		try {
			// Turns a 14-digit compact string into the dashed form. Unparsable input returns an
			// empty string.
			s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(sd
					.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 格式化服务器返回的String
	 * 
	 * @param date
	 * @return
	 */
	public static String getDateByString(String date) {
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
		String s = null;
		try {
			// Parses and reformats with the same pattern. Because the parser is lenient,
			// out-of-range fields roll over: an hour of 25 becomes 01 of the next day. Returns
			// null on failure.
			s = new SimpleDateFormat("yyyyMMddHHmmss").format(sd.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	public static String getDatePreMonthByString() {
		String str = "";
		Calendar lastDate = Calendar.getInstance();
		lastDate.add(Calendar.MONTH, -1);// 减一个月

		Date date = lastDate.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		str = format.format(date);
		return str;
	}

	// 获取当前月时间
	public static String getDatePreMonthByStrings() {
		String str = "";
		Calendar lastDate = Calendar.getInstance();
		// Adding zero months leaves the calendar unchanged, so the result is the current time.
		lastDate.add(Calendar.MONTH, 0);

		Date date = lastDate.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		str = format.format(date);
		return str;
	}

	/**
	 * 获取年月日字符串
	 * 
	 * @return
	 */
	public static String getDateByYMDString() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(date);
	}

	/**
	 * 获取上一个月的年月日字符串
	 * 
	 * @return
	 */
	public static String getPreDateByYMDString() {
		String str = "";
		Calendar lastDate = Calendar.getInstance();
		lastDate.add(Calendar.MONTH, -1);// 减一个月

		Date date = lastDate.getTime();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		str = sdf.format(date);
		return str;
	}

	/**
	 * 获取指定格式的时间（yyyyMMddHHmmss）
	 * 
	 * @return
	 */
	public static String getDateByString() {
		Date now = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String newtime = formatter.format(now);
		return newtime;
	}

	/**
	 * 获取当天,yyyyMMdd
	 * 
	 * @return
	 */
	public static String getDateToday() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(new Date());
	}

	/**
	 * 获取指定天，yyyyMMdd
	 * 
	 * @param index
	 * @return
	 */
	public static String getDateBeforeToday(int index) {
		Calendar ca = Calendar.getInstance();
		// index may be negative: -1 gives yesterday and 0 gives today. Calendar carries the change
		// across month and year boundaries.
		ca.add(Calendar.DAY_OF_MONTH, index);
		Date date = ca.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(date);
	}

	/**
	 * 获取前五天
	 * 
	 * @return
	 */
	public static String getDateBeforeToday() {
		Calendar ca = Calendar.getInstance();
		// Always five days back. FileManager.log uses this to pick the old log file it deletes.
		ca.add(Calendar.DAY_OF_MONTH, -5);
		Date date = ca.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(date);
	}

	/**
	 * 时间戳
	 * 
	 * @return
	 */
	public static String getTimeStamp() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return format.format(new Date());
	}

	/**
	 * 对指定时间加上num天并转化成String类型
	 * 
	 * @param date
	 * @param num
	 * @return
	 */
	public static String getNextDay(String date, String num) {
		String newtime = "";

		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date d1 = parseDateTime(date);
			// Works in whole seconds, so milliseconds are dropped, and adds num × 86400. The
			// product is int arithmetic, so |num| above 24855 overflows. A non-numeric num or an
			// unparsable date ends in the catch and returns "".
			long myTime = (d1.getTime() / 1000) + Integer.parseInt(num) * 24
					* 60 * 60;
			// Each day counts as exactly 86400 seconds, so across a daylight-saving change the
			// formatted local hour can shift by one.
			d1.setTime(myTime * 1000);
			newtime = formatter.format(d1);
		} catch (Exception e) {
			return "";
		}
		return newtime;
	}

	/**
	 * 对当前时间进行加减转化成String类型
	 * 
	 * @param date
	 *            当前时间
	 * @param num
	 *            加减
	 * @return
	 */
	public static String getNextDayByDate(String date, int num) {
		String newtime = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// The input must still be the full "yyyy-MM-dd HH:mm:ss" form even though only the
			// date part is output.
			Date d1 = parseDateTime(date);
			long myTime = (d1.getTime() / 1000) + num * 24 * 60 * 60;
			d1.setTime(myTime * 1000);
			newtime = formatter.format(d1);
		} catch (Exception e) {
			return "";
		}
		return newtime;
	}

	/**
	 * 根据时间格式yyyyMMddHHmmss转yyyy-MM-dd HH:mm
	 * 
	 * @param date
	 * @return
	 */
	public static String getYMDHHmmDateByString(String date) {
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
		String s = "";
		try {
			// Same conversion as getFormatDateByString with the seconds dropped. Returns "" on
			// failure.
			s = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(sd.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 根据时间格式yyyyMMddHHmmss转HH:mm
	 * 
	 * @param date
	 * @return
	 */
	public static String getHHmmDateByString(String date) {
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
		String s = "";
		try {
			s = new SimpleDateFormat("HH:mm").format(sd.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 解析yyyyMMddHHmmss格式的时间，返回毫秒值，失败返回-1
	 * 
	 * @param date
	 * @return
	 */
	public static long parseDate(String date) {
		// Anything other than exactly 14 characters returns -1 without parsing, and so does a
		// parse error.
		if (date != null && date.length() == 14) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			try {
				return sdf.parse(date).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

}
