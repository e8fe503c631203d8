package com.talvenor.news.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.talvenor.news.Constants;
import com.talvenor.news.FileUtils;
import com.talvenor.news.store.DBColumns;

import java.io.Serializable;

/**
 * 文章基类：定义了文章的基本属性，缓存文件位置，分享，收藏等操作
 * 
 *
 */
public abstract class Article implements Serializable{
	/**
	 * Articles travel between activities as Serializable intent extras. This fixed id keeps sender
	 * and receiver compatible.
	 */
	private static final long serialVersionUID = 2249513348230047622L;
	// 文章基本信息
	protected long mId;
	protected String mTitle;
	protected String mPath;
	protected String mUrl;
	protected long mSiteId;
	protected String mSiteName;
	// 用于保存临时缓存文件的路径
	protected String cacheFile;
	// 收藏数据的ID索引
	protected String storedId;
	
	/**
	 * 构造方法
	 * @param id
	 * @param path
	 * @param title
	 * @param url
	 * @param siteid
	 * @param sitename
	 */
	public Article(long id,String path,String title,String url,long siteid,String sitename){
		this.mId=id; 
		this.mPath=path;
		this.mTitle=title;
		this.mUrl=url;
		this.mSiteId=siteid;
		this.mSiteName=sitename;
	}
	
	/**
	 * 释放资源：未保留收藏时取消收藏，并删除缓存
	 * 
	 * @param con
	 * @param collectionActivity
	 */
	public void onDestroy(Context con,boolean collectionActivity){
		// The collection is cancelled only when a stored id is known and the caller is not the
		// collection screen. The cache is deleted in both cases.
		if(storedId != null && !collectionActivity){
			//未保留收藏，取消收藏
			cancelCollection(con);
		}
		
		deleteCache();
	}
	
	/**
	 * 文章是否存在
	 * @return
	 */
	public abstract boolean hasArticle();
	/**
	 * 获取网页文件路径
	 * @return
	 */
	public abstract String getFilePath();
	/**
	 * 删除缓存文件
	 * @return
	 */
	public abstract boolean deleteCache();
	
	public void showNotfound(){
		
	}

	/**
	 * 是否已经收藏
	 * @param ctx
	 * @return
	 */
	public abstract boolean isCollectedArticle(Context ctx);
	
	/**
	 * 是否已收藏
	 * 
	 * @param ctx
	 * @return
	 */
	public boolean checkReadTag(Context ctx) {
		ContentResolver mcr = ctx.getContentResolver();
		// item_title must equal the title exactly. A hit also sets storedId as a side effect.
		Cursor c = mcr.query(DBColumns.Collection.CONTENT_URI, new String[] {
				"_id", "item_title" },
				"item_title = ?",
				new String[] { mTitle }, null);
		if (c != null && c.moveToFirst()) {
			storedId = c.getString(0);
			c.close();
			return true;
		} else {
			if (c != null) {
				c.close();
			}
			return false;
		}
	}

	/**
	 * 取消收藏
	 * 
	 * @param ctx
	 * @return
	 */
	public boolean cancelCollection(Context ctx) {
		ContentResolver mcr = ctx.getContentResolver();
		// storedId is concatenated into the selection. Set it first, through checkReadTag or
		// collection; a null value gives "_id= null", which matches no row. This method always
		// returns false.
		mcr.delete(DBColumns.Collection.CONTENT_URI, "_id= " + this.storedId,
				null);
		FileUtils.deleteFavoriteFile(mPath);
		return false;
	}
	/**
	 * 收藏
	 * @param ctx
	 * @return
	 */
	public abstract boolean collection(Context ctx);
	/**
	 * 分享
	 * @return
	 */
	public abstract boolean share();
	
	/**
	 * 分享的内容
	 * 
	 * @return
	 */
	public String getSharedString() {
		// Title and URL are joined with no separator.
		return mTitle + mUrl;
	}

	/**
	 * 复制文件
	 * @return false when the copy failed
	 */
	public boolean saveFile() {
		// Copies the cache file named by mPath to one fixed file, overwriting it each time.
		return FileUtils.cpFiles(Constants.DEFAULT_DIR + mPath + ".html", "/sdcard/filesd.html");
	}
	
	public abstract void onOverrideUrlLoading();
	
	
	public long getmId() {
		return mId;
	}
	public void setmId(long mId) {
		this.mId = mId;
	}
	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getmPath() {
		return mPath;
	}
	public void setmPath(String mPath) {
		this.mPath = mPath;
	}
	public String getmUrl() {
		return mUrl;
	}
	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}
	public long getmSiteId() {
		return mSiteId;
	}
	public void setmSiteId(long mSiteId) {
		this.mSiteId = mSiteId;
	}
	public String getmSiteName() {
		return mSiteName;
	}
	public void setmSiteName(String mSiteName) {
		this.mSiteName = mSiteName;
	}
	public String getStoredId() {
		return storedId;
	}
	public void setStoredId(String storedId) {
		this.storedId = storedId;
	}	
	
}
