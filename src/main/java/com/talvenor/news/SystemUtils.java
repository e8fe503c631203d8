/*
 * Static helpers that report device state and turn feed date strings into display text. Network
 * type and SD card state are read fresh on each call. Dates take one of two paths.
 * formatDate(Context, String) parses a date and labels it in one step. formatDate(String) stores a
 * date as epoch milliseconds in text form, and formatToShow later reads that back with labels the
 * caller supplies.
 */
package com.talvenor.news;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * 通过方法获取系统属性，如：SD卡是否就绪，当前网络状态等
 * 
 */
public class SystemUtils {
	private static final String TAG = "SystemUtils";
	/** 1 hour = 1000 miliseconds * 3600 seconds */
	public static final int DELTA_HOUR = 1000 * 3600;

	/** 1 day = 24 hours */
	public static final int DELTA_DAY = 24;

	/** fomat : Thu, 17 Feb 2011 11:27:50 */
	public static final SimpleDateFormat BAIDU_DATE_FORMAT = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss", Locale.US);

	/** fomat : Thu, 17 Feb 2011 03:27:50 GMT */
	public static final SimpleDateFormat SINA_DATE_FORMAT = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
	
	/** format : 2010-xx-xx xx:xx:xx */
	public static final SimpleDateFormat NetEasy_DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/** format : 10-xx-xx */
	public static final SimpleDateFormat Collection_DATE_FORMAT = new SimpleDateFormat(
			"yy-MM-dd");
	
	public static final String MY_FORMAT = "yyyy-MM-dd";
	
	/**
	 * Returns the ConnectivityManager type constant of the active network, or -1 when there is no
	 * active network.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connectivity.getActiveNetworkInfo();
		if (mNetworkInfo == null) {
			return -1;
		} else {
			return mNetworkInfo.getType();
		}
	}

	/*
	 * 检查外部存储是不是可写
	 */
	public static boolean isSDcardReady() {
		// Only MEDIA_MOUNTED counts as ready, so a card mounted read-only returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 
	 * Fomat the date to show.
	 * 
	 * @param context
	 *            context user's context .
	 * @param date
	 *            a date string in the sina or netease format.
	 * @return date string for show.
	 */
	public static String formatDate(Context context, String date) {
		StringBuilder sb = new StringBuilder();
		long d;
		try {
			// The zoned Sina format is tried first, then the NetEase one. Text matching neither is
			// returned unchanged.
			d = SINA_DATE_FORMAT.parse(date).getTime();
		} catch (ParseException e) {
			try {
				d = NetEasy_DATE_FORMAT.parse(date).getTime();
			} catch (ParseException e1) {
				return date;
			}
		}
		long now = System.currentTimeMillis();
		// Whole hours elapsed, truncated: 59 minutes gives 0 and 90 minutes gives 1. DELTA_DAY is
		// 24 hours, not milliseconds, so it is compared with this hour count.
		long dif = (now - d) / DELTA_HOUR;
		if (dif == 0) {
			date = context.getString(R.string.time_just);
		} else if (dif <= 10) {
			sb.append(dif).append(context.getString(R.string.time_hour));
			date = sb.toString();
		} else if (dif <= DELTA_DAY) {
			date = context.getString(R.string.time_today);
		} else if (dif <= 300) {
			dif = dif / DELTA_DAY;
			sb.append(dif).append(context.getString(R.string.time_day));
			date = sb.toString();
		}
		return date;
	}

	public static String formatDate(String date) {
		try {
			// A null input becomes an empty string without any parsing. Otherwise the NetEase,
			// Sina and Baidu formats are tried in that order, and text matching none is returned
			// unchanged.
			date = (date == null) ? "" : String
					.valueOf(NetEasy_DATE_FORMAT.parse(date).getTime());
		} catch (ParseException e) {
			try {
				date = String.valueOf(SINA_DATE_FORMAT.parse(
						date).getTime());
			} catch (ParseException e1) {
				try {
					date = String.valueOf(BAIDU_DATE_FORMAT.parse(date).getTime());
				} catch (ParseException e2) {
					// keep the original string
				}
			}
		}
		return date;
	}
		
	public static String formatToShow(String lastDate, String just, String timeHour, String timeToday, String timeDay) {
		long date;
		long dif;
		try {
			// lastDate must hold epoch milliseconds as produced by formatDate(String). Anything
			// else is logged and returned as given.
			date = Long.valueOf(lastDate);
			long now = System.currentTimeMillis();
			dif = (now - date) / DELTA_HOUR;
		} catch (NumberFormatException exception) {
			exception.printStackTrace();
			Log.i(TAG, "number format exception");
			return lastDate;
			
		}
		StringBuilder sb = new StringBuilder();
		if (dif == 0) {
			lastDate = just;
		} else if (dif <= 10) {
			// Uses the same hour ranges as formatDate(Context, String), but puts a space before
			// the label, so 3 hours gives "3 " plus timeHour.
			sb.append(dif).append(" ").append(timeHour);
			lastDate = sb.toString();
		} else if (dif <= DELTA_DAY) {
			lastDate = timeToday;
		} else if (dif <= 300) {
			dif = dif / DELTA_DAY;
			sb.append(dif).append(" ").append(timeDay);
			lastDate = sb.toString();
		} else {
			// Beyond 300 hours this shows the calendar date, e.g. 2011-02-17.
			lastDate = DateFormat.format("yyyy-MM-dd", date).toString();
		} 
		
		return lastDate;
	}
	
	public static String formatDate(long time) {
		return Collection_DATE_FORMAT.format(new Date(time));
	}
	
	public static String getImageName() {
		return String.valueOf(System.currentTimeMillis());
	}
}
