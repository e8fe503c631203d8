/*
 * Static helpers that write and read app data through a ContentResolver, over four content URIs:
 * offline items, saved items, sites and offline sites. Item rows are built from a parsed Item with
 * a formatted publish date, a read_tag of 0 and the owning site_id. Per-site trimming keeps only
 * the newest 50 rows, and the title readers return at most the 20 newest. Site rows are inserted
 * or updated from a JSON object and deleted by id.
 */
package com.talvenor.news;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.talvenor.news.parce.Item;
import com.talvenor.news.store.DBColumns.MyItems;
import com.talvenor.news.store.DBColumns.MySite;
import com.talvenor.news.store.DBColumns.OfflineItems;
import com.talvenor.news.store.DBColumns.OfflineSite;

import org.json.JSONObject;

public class DBUtils {
	
	/**
	 * Stores the caller's file path. The overload below instead generates one with
	 * FileUtils.makeFileName, a millisecond-based name that does not repeat within the process.
	 */
	public static Uri addOffItem(ContentResolver mcr,Item mitem,
			int site_id,
			String filePath)
	{
		ContentValues values=new ContentValues();
		values.put("item_title", mitem.mTitle);
		values.put("item_time", SystemUtils.formatDate(mitem.mPubdate));
		values.put("item_url", mitem.mLink);
		values.put("item_filepath", filePath);
		values.put("read_tag", 0);
		values.put("site_id", site_id);
		return mcr.insert(OfflineItems.CONTENT_URI, values);
	}
	
	public static Uri addOffItem(ContentResolver mcr,Item mitem,int site_id){
		ContentValues values=new ContentValues();
		values.put("item_title", mitem.mTitle);
		values.put("item_time", SystemUtils.formatDate(mitem.mPubdate));
		values.put("item_url", mitem.mLink);
		values.put("item_filepath", FileUtils.makeFileName());
		values.put("read_tag", 0);
		values.put("site_id", site_id);
		return mcr.insert(OfflineItems.CONTENT_URI, values);
	}
	
	public static void deleteOffItem(ContentResolver mcr,Uri uri){
		mcr.delete(uri, null, null);
	}
	
	/**
	 * The cursor is sorted by _id descending, so the newest rows come first and every row past the
	 * 50th is deleted. For example, 53 rows for a site remove the three with the lowest ids.
	 * Column 0 is appended to the content URI as the row id.
	 */
	public static void clearOffItems(ContentResolver mcr,int id){
		int i=0;
		Cursor c=mcr.query(OfflineItems.CONTENT_URI, null, "site_id="+id, null, "_id DESC");
		//只保留最新的50条
		if (c!=null&&c.moveToFirst()) {
			while (!c.isAfterLast()) {
				i++;
				if (i>50) {
					mcr.delete(Uri.withAppendedPath(OfflineItems.CONTENT_URI, c.getString(0)),null,null);
				}
				c.moveToNext();
			}
		}
		if (c!=null) {
			c.close();
		}
	}
	
	/**
	 * The link goes into "item_link" here, while the offline table uses "item_url".
	 */
	public static Uri addMyItem(ContentResolver mcr,Item mitem,int site_id)
	{
		ContentValues values=new ContentValues();
		values.put("item_title", mitem.mTitle);
		values.put("item_time", SystemUtils.formatDate(mitem.mPubdate));
		values.put("item_link", mitem.mLink);
		values.put("read_tag", 0);
		values.put("item_filepath", FileUtils.makeFileName());
		values.put("site_id", site_id);
		
		return mcr.insert(MyItems.CONTENT_URI, values);
	}
	
	/**
	 * Same newest-50 rule as clearOffItems, for the saved-items table.
	 */
	public static void clearMyItems(ContentResolver mcr,int id){
		int i=0;
		Cursor c=mcr.query(MyItems.CONTENT_URI, null, "site_id="+id, null, "_id DESC");
		//只保留最新的50条
		if (c!=null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				i++;
				if (i>50) {
					mcr.delete(Uri.withAppendedPath(MyItems.CONTENT_URI, c.getString(0)),null,null);
				}
				c.moveToNext();
			}
			c.close();
		}
	}
	
	/**
	 * The LIMIT is passed inside the sort order, so at most the 20 newest titles come back. When
	 * there are none, the result is null rather than an empty array, so callers must check for
	 * null.
	 */
	public static String[] readOldItems(ContentResolver mcr,int mId){
		Cursor cs=mcr.query(
				MyItems.CONTENT_URI,
				new String[]{"item_title"},
				"site_id= "+mId,
				null,
				"_id DESC limit 20");
		int count=cs==null?0:cs.getCount();
		String[] items=null;
		if (count>0) {
			items=new String[count];
			cs.moveToFirst();
			for(int i=0;i<count;i++){
				items[i]=cs.getString(0);
				cs.moveToNext();
			}
			cs.close();
		}else {
			if (cs!=null) {
				cs.close();
			}
		}
		return items;
	}
	
	/**
	 * Same as readOldItems, over the offline-items table: up to 20 newest titles, or null.
	 */
	public static String[] readOldOffItems(ContentResolver mcr,int mId){
		Cursor cs=mcr.query(
				OfflineItems.CONTENT_URI,
				new String[]{"item_title"},
				"site_id= "+mId,
				null,
				"_id DESC limit 20");
		int count=cs==null?0:cs.getCount();
		String[] items=null;
		if (count>0) {
			items=new String[count];
			cs.moveToFirst();
			for(int i=0;i<count;i++){
				items[i]=cs.getString(0);
				cs.moveToNext();
			}
			cs.close();
		}else {
			if (cs!=null) {
				cs.close();
			}
		}
		return items;
	}
	//保存编码
	public static void saveEncoding(ContentResolver mcr,String encode,long id){
		ContentValues values=new ContentValues();
		values.put("site_encoding", encode);
		mcr.update(MySite.CONTENT_URI, values, "site_id = "+id, null);
	}
	
	/**
	 * Removes only the database rows of both offline tables; the files on the SD card are removed
	 * separately by FileUtils.deleteAllOffline.
	 */
	public static void deleteAllOffline(Context ctx){
		ContentResolver mcr=ctx.getContentResolver();
		mcr.delete(OfflineSite.CONTENT_URI, null, null);
		mcr.delete(OfflineItems.CONTENT_URI, null, null);
	}
	
	/**
	 * Nothing happens unless the JSON has "sid". Each optional key (name, url, pic, ctg, used)
	 * fills its column. An existing row with that site_id is updated; otherwise a row is inserted.
	 * For example, {"sid":"7","name":"X"} with no row 7 inserts site_id 7 and site_name X. Any
	 * exception is swallowed, and the finally block still closes the cursor.
	 */
	public static void addNewSite(Context ctx, JSONObject json){
		
		ContentResolver mcr=ctx.getContentResolver();
		//判断一下，是否存在这个key,存在就修改，否则就插入
		Cursor c = null;
		try {
			if (json.has("sid")) {
				c = mcr.query(MySite.CONTENT_URI,
						new String[] { "site_id" }, "site_id = ?",
						new String[] { json.getString("sid") }, null);
				
				ContentValues values = new ContentValues();
				if (json.has("name")) {
					values.put("site_name", json.getString("name"));
				}
				if (json.has("url")) {
					values.put("site_url", json.getString("url"));
				}
				if (json.has("pic")) {
					values.put("site_logo", json.getString("pic"));
					// A new logo value also deletes the cached png for this sid, so the old image
					// under SD_SITES does not remain.
					FileUtils.deleteSitePicture(json.getString("sid"));
				}
				if (json.has("ctg")) {
					values.put("site_ctg", json.getInt("ctg"));
				}
				if( json.has("used")){
					values.put("used_tag",json.getInt("used"));
				}
				if (c != null && c.moveToFirst()) {
					
					mcr.update(MySite.CONTENT_URI, values, "site_id= ?",
							new String[] { json.getString("sid") });
				} else {
					// getInt accepts a numeric string, but a non-numeric sid throws JSONException,
					// and the insert is skipped silently.
					values.put("site_id", json.getInt("sid"));
					mcr.insert(MySite.CONTENT_URI, values);
				}
			}
		} catch (Exception e) {
			
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static void deleteSite(Context ctx, String cid) {
		ContentResolver mcr=ctx.getContentResolver();
		mcr.delete(MySite.CONTENT_URI, "site_id=?", new String[] { cid });
	}
}
