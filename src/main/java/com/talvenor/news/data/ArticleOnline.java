/*
 * Represents an article fetched on demand. getFilePath returns a file URI into
 * /data/data/com.talvenor.news/files, while hasArticle checks the same name under DEFAULT_DIR.
 * Collecting needs a ready SD card, inserts a collection row and copies only the html to
 * SD_COLLECTION, with no resource files. Article.onDestroy calls deleteCache, which empties
 * DEFAULT_DIR, so closing any online article clears every cached page.
 */
package com.talvenor.news.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.talvenor.news.Constants;
import com.talvenor.news.FileUtils;
import com.talvenor.news.SystemUtils;
import com.talvenor.news.store.DBColumns;

import java.io.File;

/**
 * 在线文章：文章路径、分享，收藏，删除缓存等操作
 * 
 *
 */
public class ArticleOnline extends Article {

	private static final long serialVersionUID = 5082271513339435934L;

	public ArticleOnline(long id,String path,String title,String url,long siteid,String sitename) {
		super(id, path, title, url, siteid, sitename);
	}
	
	/**
	 * 文件路径
	 */
	@Override
	public String getFilePath() {
		Log.i("gettitle is: ", this.mTitle);
		return "file:///data/data/com.talvenor.news/files/"+this.mPath+".html";
	}

	
	/**
	 * 文件是否存在
	 */
	@Override
	public boolean hasArticle() {
		File file = new File(Constants.DEFAULT_DIR+this.mPath+".html");
		return file.exists();
	}

	/**
	 * 分享
	 */
	@Override
	public boolean share() {
		return false;
	}

	
	/**
	 * 删除文件夹缓存
	 * 
	 */
	@Override
	public boolean deleteCache(){
		File cacheFolder = new File(Constants.DEFAULT_DIR);
		if (cacheFolder.isDirectory()) {
			// Deletes each direct child of the folder, not just this article's page, and returns
			// false whether or not the folder exists.
			File fileList[] = cacheFolder.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				fileList[i].delete();
			}
			return false;
		}else{
			return false;
		}
		
	}
	
	/**
	 * 处理文章中的链接
	 */
	public void onOverrideUrlLoading(){
		
	}

	
	
	/**
	 * 收藏文章，同步操作
	 * Save the online article to /sdcard/unews/collection/"path".html
	 */
	@Override
	public boolean collection(Context ctx){
		// Returns false before any row is inserted when the SD card is not ready.
		if (!SystemUtils.isSDcardReady()) {
			return false;
		}
		ContentResolver mcr = ctx.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("item_title", mTitle);
		values.put("item_filepath", mPath);
		values.put("site_title", mSiteName);
		values.put("item_url", mUrl);
		values.put("item_time", SystemUtils.formatDate(System.currentTimeMillis()));
		Uri uri = mcr.insert(DBColumns.Collection.CONTENT_URI, values);
		storedId = uri.getLastPathSegment();
		
		File file_out = new File(Constants.SD_COLLECTION+mPath+".html");
		
		
		FileUtils.cpFiles(new File(Constants.DEFAULT_DIR+this.mPath+".html"), file_out);
		return true;
	}

	/**
	 * 是否已收藏
	 * 
	 */
	@Override
	public boolean isCollectedArticle(Context ctx) {
		return super.checkReadTag(ctx);
	}

}
