/*
 * Lists a site's offline articles from the offline items table, newest id first. setReadTAG sets
 * read_tag to 1 for the tapped row. openItem builds an ArticleOffline from the cursor row and
 * starts UNewsReader at once, with no download.
 */
package com.talvenor.news.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.talvenor.news.Constants;
import com.talvenor.news.UNewsReader;
import com.talvenor.news.store.DBColumns;

/**
 * 离线文章管理：包括数据库维护，阅读文章
 * 
 *
 */
public class OfflineItems extends Items {

	private static final long serialVersionUID = 555832654758396953L;
	/**
	 * Order matters: UNewsStock reads the title at 2, the time at 3 and read_tag at 6, and
	 * openItem reads the url at 4 and the file path at 5.
	 */
	private final String[] ITEM_PROJECTION_OFFLINE = new String[] {
			"_id", "site_id",
			"item_title", "item_time",
			"item_url",
			"item_filepath",
			"read_tag" };

	public OfflineItems(int siteId, String siteName) {
		super(siteId, siteName);
	}

	@Override
	public Article getArticle() {
		
		return null;
	}

	@Override
	public String[] getProjection() {
		return ITEM_PROJECTION_OFFLINE;
	}

	@Override
	public Cursor getCursor(ContentResolver mcr) {
		// For site 7 the selection is the site id column followed by " =7", and rows sort by id in
		// the SORT_DESC order.
		return mcr.query(DBColumns.OfflineItems.CONTENT_URI,
				ITEM_PROJECTION_OFFLINE, DBColumns.OfflineItems.SITE_ID
						+ " =" + mSiteId, null, DBColumns.OfflineItems.ID
						+ DBColumns.SORT_DESC);
	}

	@Override
	public void setReadTAG(Context con, long id) {
		ContentResolver mcr = con.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("read_tag", 1);
		mcr.update(DBColumns.OfflineItems.CONTENT_URI, values,
				DBColumns.OfflineItems.ID + "=" + id, null);
	}

	@Override
	public void openItem(Context con, Cursor cur) {
		Intent intent = new Intent(con, UNewsReader.class);
		Article mArticle = new ArticleOffline(cur.getLong(0), //id
				  cur.getString(5), //path文件路径
				  cur.getString(2), //标题
				  cur.getString(4), //文章网址
				  mSiteId, //站点id
				  mSiteName);//站点名称
		intent.putExtra(Constants.INTENT_OBJECT_ARTICLE, mArticle);
		con.startActivity(intent);
	}

}
