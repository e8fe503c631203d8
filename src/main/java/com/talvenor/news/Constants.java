/*
 * Fixed values shared across the app: storage paths on the SD card and in the app's private files
 * directory, handler message codes, codes for where an article was opened from, broadcast keys and
 * service command codes.
 */
package com.talvenor.news;

import java.io.File;

public class Constants {
	
	//使用SD卡还是RAM
	public static final File SDDIR=null;
	
	public static final String MyServierURL="";
	
	public static final String HTTP="http://";
	
	public static final String TAG="UNews";
	/**
	 * Both are file URLs into the same directory as DEFAULT_DIR, and DEFAULT_HTML points at the
	 * file named by DEFAULT_FILENAME.
	 */
	public static final String TEMP_FILEPATH="file:///data/data/com.talvenor.news/files/temp.html";
	public static final String DEFAULT_HTML="file:///data/data/com.talvenor.news/files/default.html";
	
	//static cons
	public static final String SD_OFFLINE="/sdcard/unews/offline/";
	/**
	 * The SD directory paths end in "/", so callers append a site id or file name directly;
	 * FileUtils.initFileDirectory creates them when missing.
	 */
	public static final String SD_COLLECTION="/sdcard/unews/collection/";
	public static final String SD_SITES="/sdcard/unews/sites/";
	public static final String DEFAULT_DIR="/data/data/com.talvenor.news/files/";
	public static final String SD_PROVIDER="content://com.android.htmlfileprovider";
	/**
	 * Not final, so it can be reassigned at runtime; 180000 ms is three minutes.
	 */
	public static long TIME_STAMP=180000l;
	
	/**
	 * Static and final, so every class sees the same instance, and synchronizing on it serializes
	 * code across classes.
	 */
	public static final Object mutext=new Object();
	
	//static
	public static final String DEFAULT_FILENAME="default.html";
	public static final String TEMP_FILE="temp";
	
	public static final String DEFAULT_IMAGE_FOLER="images/";
	
	//消息
	public static final int MAIN_MESSAGE_DOWNLOAD=2;
	public static final int MAIN_MESSAGE_DELETE=3;
	public static final int MAIN_MESSAGE_REFRESH=9;
	public static final int MAIN_MESSAGE_EEMPTY=10;
	
	public static final int FROM_COLLECTION=1989;
	public static final int FROM_ONLINE=1990;
	public static final int FROM_OFFLINE=1991;
	
	//////////////Broadcast
	public static final String INTENT_FILTER="com.talvenor.news.send";
	public static final String INTENT_OBJECT_ITEMS="items_object";
	public static final String INTENT_OBJECT_ARTICLE="article_object";
	//////////
	public static final int CHECK_TASK=1234;
	
	public static final String BAIDU_GATE="http://gate.baidu.com/tc?from=opentc&src=";

	////////////////自定义颜色
	public static final int CGRAY=0xFF7D7D7D;
	/////////////服务
	public static final int SERVICE_CANCEL_DOWNLOAD=0;//接收页面发来的停止下载的消息
	/**
	 * The value 2 also belongs to MAIN_MESSAGE_DOWNLOAD, so these codes and the MAIN_MESSAGE codes
	 * cannot share one switch.
	 */
	public static final int SERVICE_START_DOWNLOAD=1;//接收页面发来的启动下载的消息
	public static final int SERVICE_FINISH_DOWNLOAD=2;//通知页面下载任务结束
	
	
}
