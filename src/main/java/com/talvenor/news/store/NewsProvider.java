/*
 * Exposes each SQLite table as a content address: the first path segment names the table, and an
 * optional second segment picks one row by _id. The helper opens the database at a fixed path and,
 * when the file is first created, makes only the four tables the bundled file lacks. Query,
 * insert, update and delete resolve the table the same way, and where and whereArgs fold the row
 * id into the caller's selection.
 */
package com.talvenor.news.store;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * content://com.talvenor.news/<table>[/<_id>] over the database that LoadingActivity copies from
 * the bundled sites.db. A sort order such as "_id DESC limit 20" reaches SQLite as given. Each
 * change is reported at the address it was made through, which a cursor queried there watches.
 */
public class NewsProvider extends ContentProvider {

	public static final String DATABASE_PATH = "/data/data/com.talvenor.news/databases/sites.db";

	private DatabaseHelper mHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// DATABASE_VERSION is compared with the file's stored version on opening; onCreate
			// runs only when the file has no version yet.
			super(context, DATABASE_PATH, null, DBColumns.DATABASE_VERSION);
		}

		// the bundled file holds sites and sitectg; the other tables are made here
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DBColumns.Collection.CREATE_TABLE);
			db.execSQL(DBColumns.MyItems.CREATE_TABLE);
			db.execSQL(DBColumns.OfflineItems.CREATE_TABLE);
			db.execSQL(DBColumns.OfflineSite.CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mHelper = new DatabaseHelper(getContext());
		return true;
	}

	private static String where(Uri uri, String selection) {
		// One segment addresses a whole table and keeps the caller's selection; two make the row
		// id a bound argument. Example: <table>/7 with selection "used_tag = ?" gives "_id=? AND
		// (used_tag = ?)" with arguments "7" and the caller's value.
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		// The parentheses keep an OR inside the caller's selection from widening the match beyond
		// the one _id.
		return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() < 2) {
			return selectionArgs;
		}
		// A null argument array counts as empty, so the row id alone fills a one-slot array.
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		// The id goes first because _id=? is the first placeholder in the string built by where.
		args[0] = uri.getPathSegments().get(1);
		for (int i = 0; i < n; i++) {
			args[i + 1] = selectionArgs[i];
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query(uri.getPathSegments().get(0), projection,
				where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(uri.getPathSegments().get(0), null, values);
		// SQLiteDatabase.insert returns -1 on failure; null is returned then and no change is
		// notified.
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = mHelper.getWritableDatabase().update(uri.getPathSegments().get(0), values,
				where(uri, selection), whereArgs(uri, selectionArgs));
		// Observers are notified even when the update matched no row.
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = mHelper.getWritableDatabase().delete(uri.getPathSegments().get(0),
				where(uri, selection), whereArgs(uri, selectionArgs));
		// As with update, the notification goes out even when n is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
