/*
 * Represents an article downloaded for offline reading, stored as SD_OFFLINE/<siteId>/<path>.html
 * with its resources in that folder's .res directory. Collecting it inserts a collection row,
 * keeps the row id in storedId, then copies the resources and the html into SD_COLLECTION.
 * isCollectedArticle looks the title up through checkReadTag. deleteCache returns false without
 * deleting, so Article.onDestroy leaves the offline files in place.
 */
package com.talvenor.news.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.talvenor.news.Constants;
import com.talvenor.news.FileUtils;
import com.talvenor.news.SystemUtils;
import com.talvenor.news.store.DBColumns;

import java.io.File;

/**
 * 离线文章操作：文章路径，收藏时复制网页和图片文件
 * 
 * 
 *
 */
public class ArticleOffline extends Article {

	private static final long serialVersionUID = -5894531566799724728L;

	public ArticleOffline(long id,String path,String title,String url,long siteid,String sitename) {
		super(id, path, title, url, siteid, sitename);
	}
	
	/**
	 * 文章路径
	 */
	@Override
	public String getFilePath() {
		return Constants.SD_PROVIDER+Constants.SD_OFFLINE+this.mSiteId+"/"+this.mPath+".html";
	}

	/**
	 * 文件是否存在
	 */
	@Override
	public boolean hasArticle() {
		File file = new File(Constants.SD_OFFLINE+this.mSiteId+"/"+this.mPath+".html");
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
	 * 删除缓存
	 */
	@Override
	public boolean deleteCache(){
		return false;
		
		
	}
	
	/**
	 * 处理文章中的链接
	 */
	public void onOverrideUrlLoading(){
		
	}

	
	/**
	 * 收藏
	 * 
	 * Save the off line article to /sdcard/unews/collection/"path".html
	 */
	@Override
	public boolean collection(Context ctx){
		ContentResolver mcr = ctx.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("item_title", mTitle);
		values.put("item_filepath", mPath);
		values.put("site_title", mSiteName);
		values.put("item_url", mUrl);
		values.put("item_time", SystemUtils.formatDate(System.currentTimeMillis()));
		// The database row is inserted first. storedId is the last segment of the returned URI,
		// so cancelCollection can delete this row later.
		Uri uri = mcr.insert(DBColumns.Collection.CONTENT_URI, values);
		storedId = uri.getLastPathSegment();
		//create collection page and picture directory
		//copy offline page and picture to collection page
		File file_collection = new File(Constants.SD_COLLECTION+".res/");
		if(!file_collection.isDirectory()){
			if(!file_collection.mkdirs()){
			}
		}
		// For site 7 and path abc, the page is SD_OFFLINE + "7/abc.html" and the resources are
		// read from SD_OFFLINE + "7/.res".
		String offline_path = Constants.SD_OFFLINE+mSiteId+"/";
		File file_offline = new File(offline_path+".res");
		if(file_offline.isDirectory()){
			String sourceFiles[] = file_offline.list();
			for(String fileName:sourceFiles){
				// Only files whose names start with the article's path are copied, and each keeps
				// its name in the collection's .res directory.
				if(fileName.startsWith(mPath)){
					FileUtils.cpFiles(file_offline.getAbsolutePath()+"/"+fileName, file_collection.getAbsolutePath()+"/"+fileName);
				}
			}
		}
		
		String fileName = mPath+".html";
		// The html goes to the collection root, beside .res, which is the path ArticleFavorite
		// later builds from the same mPath.
		FileUtils.cpFiles(offline_path+fileName, Constants.SD_COLLECTION+fileName);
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
