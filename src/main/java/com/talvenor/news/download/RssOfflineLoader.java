/*
 * Singleton loader that saves feed items for offline reading. For each new item, addNewItems
 * fetches the article page, points its usable images at local ".res/" names, saves the images and
 * the article under a per-site folder and records the item in the offline table. New items are
 * recognised by exact title in that table, and clearOverItems trims each site to 50 rows.
 * initOfflineDownload must run before a download, because canLoadPicture reads mContext.
 */
package com.talvenor.news.download;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.talvenor.news.Constants;
import com.talvenor.news.DBUtils;
import com.talvenor.news.FileUtils;
import com.talvenor.news.SystemUtils;
import com.talvenor.news.parce.Item;
import com.talvenor.news.store.DBColumns;
import com.talvenor.news.store.SettingHelper;

import java.util.HashMap;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RssOfflineLoader extends RssFileLoader {

	private static RssOfflineLoader instance;

	/**
	 * Creates the single instance lazily on the first call; later calls return that same object.
	 */
	public static RssOfflineLoader getInstance() {
		if (instance == null) {
			instance = new RssOfflineLoader();
		}
		return instance;
	}

	private RssOfflineLoader() {

		mControl = Download.CONTROL_START;
	}

	/**
	 * Stores the context that canLoadPicture later reads; it must be called before any download.
	 */
	public void initOfflineDownload(Context con) {
		mContext = con;
	}

	@Override
	public void addNewItems(ContentResolver mcr, Item item, int mId) {
		// If getArticle throws StopRequest, the trace is printed and doc stays null, so the item
		// is skipped with no file and no database row.
		Document doc = null;
		try {
			doc = getArticle(item.mLink);
		} catch (StopRequest e) {
			e.printStackTrace();
		}
		if (doc == null) {
			return;
		}
		// One generated name serves three purposes: the prefix for image names, the article file
		// name and the item_filepath stored in the database.
		String filePath = FileUtils.makeFileName();
		// The image rewrite must come before saveArticleFile so that the saved page already points
		// at the local ".res/" names. The returned map tells saveImageFile which URL to fetch for
		// each local name.
		HashMap<String, String> map = editImage(doc, canLoadPicture(), filePath);
		saveImageFile(map, mId);
		saveArticleFile(doc,filePath,mId);
		DBUtils.addOffItem(mcr, item, mId, filePath);
	}

	@Override
	public void saveEncoding(ContentResolver mcr, String encoding, int mId) {
		DBUtils.saveEncoding(mcr, encoding, mId);

	}

	@Override
	public String setUpImageFile(int mId) {
		// For site id 7 this returns SD_OFFLINE + "7/.res/". That folder sits next to the article
		// file, which matches the relative ".res/" src that editImage writes.
		return Constants.SD_OFFLINE + mId + "/.res/";
	}

	@Override
	public String setUpArticleFile(int mId) {
		return Constants.SD_OFFLINE + mId;
	}

	@Override
	public boolean canLoadPicture() {
		// Images are always allowed when getNetworkType reports any non-zero type. When it reports
		// zero, the g2StopPic setting decides.
		if (SystemUtils.getNetworkType(mContext) != 0) {
			return true;
		}
		return !SettingHelper.g2StopPic(mContext);
	}

	public void excuteOfflineDownload(String url, String encoding, int id) throws StopRequest, RetryDownload {

		// The URL is logged before the download starts, so failed tasks still show which feed they
		// tried.
		Log.i("offline download", "url:" + url);

		// Both failures are printed and passed on, so the caller reports the task as failed.
		try {
			excuteDownload(url, encoding, id);
		} catch (StopRequest e) {
			e.printStackTrace();
			throw e;
		} catch (RetryDownload rd) {
			rd.printStackTrace();
			throw rd;
		}

	}

	@Override
	public String[] readOldItems(ContentResolver mcr, int id) {
		return DBUtils.readOldOffItems(mcr, id);
	}

	@Override
	public boolean isNewItem(ContentResolver mcr, String newTitle) {
		boolean newItem = true;
		// Matched against item_title exactly, case included.
		Cursor cur = mcr.query(DBColumns.OfflineItems.CONTENT_URI, new String[] { "_id",
				"item_title" }, "item_title = ?", new String[] { newTitle }, null);
		// A null cursor counts as "not found", so the title is treated as new.
		if (cur != null && cur.moveToFirst()) {
			newItem = false;
		}
		if (cur != null) {
			cur.close();
		}
		return newItem;
	}

	@Override
	public void editArticleLable(Document doc) {
		// jsoup remove() drops each base and anchor element together with its children, so link
		// text disappears from the saved article as well.
		doc.select("base").remove();
		doc.select("a").remove();
	}

	@Override
	public HashMap<String, String> editImage(Document doc,
			boolean downloadImage, String title) {
		Elements images = doc.select("img");
		HashMap<String, String> map = new HashMap<String,String>();
		// The count is fixed before the loop, and i indexes the original selection. Local names
		// therefore keep the image's original position: with a gif at 0 and an http jpg at 1 under
		// title "f", only "f1" is produced.
		int count = images.size();
		if (!downloadImage) {
			images.remove();
		} else {
			for (int i = 0; i < count; i++) {
				Element img = images.get(i);
				String origin_url = img.attr("src");
				if (!origin_url.startsWith("http://")) {
					img.remove();
				} else if (origin_url.endsWith(".gif")) {
					img.remove();
				} else {
					img.attr("src", ".res/" + title + i);
					// Maps local name to source URL. Every "amp;" is removed, so
					// "a.jpg?x=1&amp;y=2" becomes "a.jpg?x=1&y=2".
					map.put(title + i, origin_url.replace("amp;", ""));
				}
			}
		}
		return map;

	}

	@Override
	public void clearOverItems(ContentResolver mcr, int id) {
		// keeps the 50 newest items of the site, deletes the rest with their files
		Cursor cur = mcr.query(DBColumns.OfflineItems.CONTENT_URI,
				new String[] { "_id", "site_id", "item_filepath" },
				"site_id=" + id, null, "_id DESC");
		// Rows arrive with _id descending, so the first 50 are kept. With 53 rows, the three with
		// the lowest _id lose their file and their row.
		if (cur != null && cur.moveToFirst()) {
			int i = 0;
			while (!cur.isAfterLast()) {
				if (++i > 50) {
					FileUtils.deleteOfflineFile(String.valueOf(id),
							cur.getString(2));
					mcr.delete(Uri.withAppendedPath(
							DBColumns.OfflineItems.CONTENT_URI,
							cur.getString(0)), null, null);
				}
				cur.moveToNext();
			}
		}
		if (cur != null) {
			cur.close();
		}
	}
}
