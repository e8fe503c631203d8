/*
 * Defines the names of an SQLite database and of a content provider over it. Each nested class
 * gives one table its content URI under the shared authority, its table and column names, and, for
 * most tables, the SQL that creates and drops it. The CREATE TABLE strings are built from the same
 * column constants, so renaming a constant changes both the schema and any query that uses it.
 */
package com.talvenor.news.store;

import android.net.Uri;
import android.provider.BaseColumns;

public class DBColumns {

	public static final int DATABASE_VERSION = 2;
	public static final String DATABASE_NAME = "dbfeed";

	/**
	 * The leading space lets these be appended straight to a column name, e.g. MyItems.ITEM_TIME +
	 * SORT_DESC gives "item_time DESC".
	 */
	public static final String SORT_ASC = " ASC";
	public static final String SORT_DESC = " DESC";
	
	public static final String AUTHORITY = "com.talvenor.news";
	
	public static class MySite implements BaseColumns {
		
	    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/sites");
	    
		public static final String TABLE_NAME = "sites";

		/**
		 * BaseColumns._ID is "_id", the column name Android's CursorAdapter requires.
		 */
		public static final String ID = BaseColumns._ID;
		public static final String SITE_ID = "site_id";
		public static final String SITE_NAME = "site_name";
		public static final String SITE_ENCODING = "site_encoding";
		public static final String SITE_URL = "site_url";
		public static final String SITE_CTG = "site_ctg";
		public static final String SITE_LOGO = "site_logo";
		public static final String USED_TAG = "used_tag";

		/**
		 * IF EXISTS makes the drop succeed even when the table was never created.
		 */
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	}
	
    public static class Collection implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/collection");

		public static final String TABLE_NAME = "collection";
		
		public static final String ID = BaseColumns._ID;		// INTEGER PRIMARY KEY AUTOINCREMENT, 
		public static final String ITEM_TITLE = "item_title";	// TEXT NOT NULL, 
		public static final String ITEM_TIME = "item_time";		// INTEGER NOT NULL, 
		public static final String ITEM_URL = "item_url";		// TEXT NOT NULL,
		public static final String ITEM_PATH = "item_filepath";	// TEXT NOT NULL,
		public static final String SITE_TITLE = "site_title";	// TEXT NOT NULL 
		
		/**
		 * Expands to "CREATE TABLE collection (_id INTEGER PRIMARY KEY AUTOINCREMENT,item_title
		 * TEXT NOT NULL,..." with no space after each comma, which SQLite accepts.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
		ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		ITEM_TITLE + " TEXT NOT NULL," +
		ITEM_TIME + " INTEGER NOT NULL," +
		ITEM_URL + " TEXT NOT NULL," +
		ITEM_PATH + " TEXT NOT NULL," +
		SITE_TITLE + " TEXT NOT NULL" +
		");";

		public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

    public static class MyItems implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");

		public static final String TABLE_NAME = "items";
		
		public static final String ID = BaseColumns._ID;		// INTEGER PRIMARY KEY AUTOINCREMENT, 
		/**
		 * Inserts into items must supply site_id, item_title, item_filepath and read_tag, since
		 * those columns are NOT NULL; item_link and item_time may be null.
		 */
		public static final String SITE_ID = "site_id";			// INTEGER NOT NULL, 
		public static final String ITEM_TITLE  = "item_title";	// TEXT NOT NULL,
		/**
		 * The Java name ITEM_URL maps to the column "item_link" here but to "item_url" in
		 * OfflineItems, so the two tables' URL columns have different names.
		 */
		public static final String ITEM_URL = "item_link";		// TEXT, 
		public static final String ITEM_TIME = "item_time";		// TEXT,
		public static final String ITEM_PATH = "item_filepath";	// TEXT NOT NULL,
		/**
		 * read_tag is TEXT NOT NULL here, while OfflineItems declares the same column as INTEGER
		 * NOT NULL.
		 */
		public static final String READ_TAG = "read_tag";		// TEXT NOT NULL 
		
		
		// normal database
		public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
		ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		SITE_ID + " INTEGER NOT NULL," +
	    ITEM_TITLE + " TEXT NOT NULL," +
		ITEM_URL + " TEXT," +
		ITEM_TIME + " TEXT," +
		ITEM_PATH + " TEXT NOT NULL," +
		READ_TAG + " TEXT NOT NULL" +
		");";

		
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

    public static class OfflineItems implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/offitems");

		public static final String TABLE_NAME = "offitems";
		
		public static final String ID = BaseColumns._ID;		// INTEGER PRIMARY KEY AUTOINCREMENT, 
		public static final String SITE_ID = "site_id";			// INTEGER NOT NULL, 
		public static final String ITEM_TITLE  = "item_title";	// TEXT NOT NULL,
		/**
		 * Unlike in items, the URL and time columns here are NOT NULL, so every insert must supply
		 * all six non-id columns.
		 */
		public static final String ITEM_URL = "item_url";		// TEXT NOT NULL, 
		public static final String ITEM_TIME = "item_time";		// TEXT NOT NULL,
		public static final String ITEM_PATH = "item_filepath";	// TEXT NOT NULL,
		public static final String READ_TAG = "read_tag";		// INTEGER NOT NULL 
		
		// normal database
		public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
		ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		SITE_ID + " INTEGER NOT NULL," +
	    ITEM_TITLE + " TEXT NOT NULL," +
		ITEM_URL + " TEXT NOT NULL," +
		ITEM_TIME + " TEXT NOT NULL," +
		ITEM_PATH + " TEXT NOT NULL, " +
		READ_TAG + " INTEGER NOT NULL" +
		");";

		public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

    public static class OfflineSite implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/offsite");

		public static final String TABLE_NAME = "offsite";
		
		/**
		 * This class has no ID alias; its CREATE_TABLE uses the _ID inherited from BaseColumns,
		 * which names the same "_id" column.
		 */
		public static final String SITE_ID = "site_id";		// INTEGER NOT NULL, 
		public static final String SITE_NAME = "site_name";	// TEXT NOT NULL, 
		public static final String SITE_TIME = "site_time";	// INTEGER NOT NULL, 
		
		public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
		_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		SITE_ID + " INTEGER NOT NULL," +
		SITE_NAME + " TEXT NOT NULL," +
		SITE_TIME + " INTEGER NOT NULL" +
		");";

		public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	}
    public static class SiteCtg implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/sitectg");
		public static final String TABLE_NAME = "sitectg";
		
		public static final String ID = BaseColumns._ID;		// INTEGER PRIMARY KEY AUTOINCREMENT, 
		/**
		 * The resulting statement is "CREATE TABLE sitectg (_id INTEGER PRIMARY KEY
		 * AUTOINCREMENT,ctg_name TEXT NOT NULL);".
		 */
		public static final String CTG_NAME = "ctg_name";	// TEXT NOT NULL,
		
		public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
		ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		CTG_NAME + " TEXT NOT NULL" +
		");";

		public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	}
    
}
