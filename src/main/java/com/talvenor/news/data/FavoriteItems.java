/*
 * Items variant whose methods do nothing: getArticle, getProjection and getCursor return null, and
 * openItem and setReadTAG leave the data untouched, so it provides no rows, columns or actions.
 */
package com.talvenor.news.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

/**
 * 收藏类：各方法均为空实现
 * 
 * 
 *
 */
public class FavoriteItems extends Items {

	private static final long serialVersionUID = 3793245523713423782L;

	public FavoriteItems(int siteId, String siteName) {
		super(siteId, siteName);
	}

	@Override
	public Article getArticle() {
		return null;
	}

	@Override
	public String[] getProjection() {
		return null;
	}

	@Override
	public Cursor getCursor(ContentResolver mcr) {
		return null;
	}

	@Override
	public void openItem(Context con, Cursor cur) {
		
	}

	@Override
	public void setReadTAG(Context con, long id) {
		
	}

}
