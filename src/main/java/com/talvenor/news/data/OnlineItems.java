/*
 * Lists a site's online articles from the MyItems table, newest id first, and downloads an article
 * before showing it. openItem copies the row's id, title, link and file path out of the cursor
 * into OpenItemTask. Its doInBackground downloads the page through RssOnlineLoader, wraps it in an
 * ArticleOnline and starts UNewsReader with it. setReadTAG updates the single row addressed by the
 * id appended to the content URI.
 */
package com.talvenor.news.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.talvenor.news.Constants;
import com.talvenor.news.UNewsReader;
import com.talvenor.news.download.RssFileLoader;
import com.talvenor.news.download.RssOnlineLoader;
import com.talvenor.news.net.DialogAyncTask;
import com.talvenor.news.store.DBColumns;

/**
 * 文章列表，记录阅读状态，和保存文章信息，下载文件
 * 
 *
 */
public class OnlineItems extends Items {

	private static final long serialVersionUID = 5051169630580811976L;
	private final String[] ITEM_PROJECTION_ONLINE = new String[] {
			"_id", "site_id",
			"item_title", "item_time",
			"item_link", "item_filepath",
			"read_tag" };

	/**
	 * 构造函数
	 * 
	 * @param siteId
	 * @param siteName
	 */
	public OnlineItems(int siteId, String siteName) {
		super(siteId, siteName);
	}

	@Override
	public Article getArticle() {

		return null;
	}

	@Override
	public String[] getProjection() {
		return ITEM_PROJECTION_ONLINE;
	}

	@Override
	public Cursor getCursor(ContentResolver content) {
		return content.query(DBColumns.MyItems.CONTENT_URI,
				ITEM_PROJECTION_ONLINE, DBColumns.MyItems.SITE_ID
						+ " =" + mSiteId, null, DBColumns.MyItems.ID
						+ DBColumns.SORT_DESC);
	}

	@Override
	public void setReadTAG(Context con, long id) {
		ContentValues values = new ContentValues();
		values.put("read_tag", 1);
		Uri uri = ContentUris.withAppendedId(DBColumns.MyItems.CONTENT_URI, id);
		ContentResolver mcr = con.getContentResolver();
		mcr.update(uri, values, null, null);
	}

	@Override
	public void openItem(Context con, Cursor cur) {
		OpenItemTask open = new OpenItemTask(con);
		// Values are read from the cursor here, so the task never touches the cursor, which the
		// adapter keeps moving between rows.
		open.execute(cur.getString(0), // ID
				cur.getString(2),// ITEM_TITLE,
				cur.getString(4),// ITEM_LINK
				cur.getString(5));// ITEM_FILEPATH
		
	}

	/**
	 * 后台下载文章，然后打开阅读界面
	 * 
	 *
	 */
	public final class OpenItemTask extends DialogAyncTask {
		private Context context;

		public OpenItemTask(Context con) {
			super(con);
			context = con;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// The id travels as text: "42" parses back to 42.
			long id = Long.parseLong(params[0]);
			String mTitle = params[1];
			String mUrl = params[2];
			String mPath = params[3];
			try {
				RssOnlineLoader.getInstance().excuteNewArticleDownload(mUrl,
						mPath);
			} catch (RssFileLoader.StopRequest e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(context, UNewsReader.class);
			Article mArticle = new ArticleOnline(id, // id
					mPath, // path文件路径
					mTitle, // 标题
					mUrl, // 文章网址
					mSiteId, // 站点id
					mSiteName);// 站点名称
			intent.putExtra(Constants.INTENT_OBJECT_ARTICLE, mArticle);
			context.startActivity(intent);
			return null;
		}

	}
}
