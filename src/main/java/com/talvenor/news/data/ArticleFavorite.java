/*
 * Represents an article already in the collection, with its html under SD_COLLECTION. Each
 * constructor sets storedId to the row id, so Article.onDestroy, called outside the collection
 * screen, removes the entry through cancelCollection. isCollectedArticle and collection return
 * true without doing any work; share and deleteCache return false.
 */
package com.talvenor.news.data;

import android.content.Context;

import com.talvenor.news.Constants;

import java.io.File;

/**
 * 收藏文章：本地文章操作，包括文章文件路径的获取和判断等操作
 * 
 *
 */
public final class ArticleFavorite extends Article {

	private static final long serialVersionUID = -8752894098184511313L;

	public ArticleFavorite(long id,String path,String title,String url,long siteid,String sitename) {
		super(id, path, title, url, siteid, sitename);
		this.storedId = String.valueOf(id);
	}
	
	public ArticleFavorite(long id,String path,String title,String url,String sitename) {
		super(id, path, title, url, -1, sitename);
		this.storedId = String.valueOf(id);
	}
	
	/**
	 * 文章路径
	 */
	@Override
	public String getFilePath() {
		// Puts SD_PROVIDER in front of the collection path, while hasArticle checks the file at
		// the path without that prefix.
		return Constants.SD_PROVIDER+Constants.SD_COLLECTION+this.mPath+".html";
	}

	/**
	 * 文件是否存在
	 */
	@Override
	public boolean hasArticle() {
		File file = new File(Constants.SD_COLLECTION+this.mPath+".html");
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
	public void redirectUrl(){
	}

	/**
	 * 是否已收藏
	 */
	@Override
	public boolean isCollectedArticle(Context ctx) {
		return true;
	}

	/**
	 * 收藏
	 */
	@Override
	public boolean collection(Context ctx) {
		return true;
	}

	@Override
	public void onOverrideUrlLoading() {
		
	}
	
	
}
