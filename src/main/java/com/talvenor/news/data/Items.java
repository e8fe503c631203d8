/*
 * Serializable description of one site's article list, carried to UNewsStock as an intent extra.
 * Subclasses supply the cursor and its projection, whose column order the list adapter reads by
 * index. They also mark a row read by _id and open the tapped row; UNewsStock calls setReadTAG
 * before openItem.
 */
package com.talvenor.news.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;

public abstract class Items implements Serializable {

	private static final long serialVersionUID = -9086849797251625397L;
	protected int mSiteId;
	protected String mSiteName;

	public Items(int siteId, String siteName) {
		this.mSiteId = siteId;
		this.mSiteName = siteName;
	}

	public int getmSiteId() {
		return mSiteId;
	}

	public void setmSiteId(int mSiteId) {
		this.mSiteId = mSiteId;
	}

	public String getmSiteName() {
		return mSiteName;
	}

	public void setmSiteName(String mSiteName) {
		this.mSiteName = mSiteName;
	}

	public abstract Article getArticle();

	public abstract String[] getProjection();

	public abstract Cursor getCursor(ContentResolver mcr);

	public abstract void setReadTAG(Context con, long id);
	
	/**
	 * 打开阅读文章准备动作
	 * abstract method 
	 * 
	 * @param con
	 * @param cur
	 */
	public abstract void openItem(Context con,Cursor cur);
	
}
