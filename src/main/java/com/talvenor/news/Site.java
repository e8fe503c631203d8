/*
 * Holds one news site's fields and looks up that site's id, URL and encoding by its id through the
 * content resolver.
 */
package com.talvenor.news;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.talvenor.news.store.DBColumns;

public class Site{
	public int id;
	public String name;
	public Drawable pic;
	public long time_stamp;
	public String[] getDownloadParams(Context context)
	{
		String[] dp = new String[3];
		ContentResolver mcr = context.getContentResolver();
		Cursor c = mcr.query(DBColumns.MySite.CONTENT_URI,
				new String[] {"site_id", "site_url", "site_encoding"}, 
				"site_id="+id, null, null);
		c.moveToFirst();
		// Indexes follow the projection order, so the result is {site_id, site_url,
		// site_encoding}.
		dp[0] = c.getString(0);
		dp[1] = c.getString(1);
		dp[2] = c.getString(2);
		c.close();
		return dp;
	}
}
