/*
 * Holds one feed entry: an id, link, title, publication date, optional image and read flag, all in
 * public fields that FeedHandler sets directly while parsing.
 */
package com.talvenor.news.parce;

public class Item {

	public long mId = -1;
	public String mLink;
	public String mTitle;
	public String mPubdate;
	public String mImage = null;
	public boolean mRead = false; 
	
	public Item() { }
	
	/**
	 * The guid and description arguments are accepted but not stored.
	 */
	public Item(long id, String link, String guid, String title, String description, String image, String pubdate, boolean read) {
		mId = id;
		mLink = link;
		mTitle = title;
		mImage = image;
		mPubdate = pubdate;
		mRead = read;
	}
	
	@Override
	public String toString() {
		return "{ID=" + mId + " link=" + mLink + " GUID=" + 
				" title=" + mTitle + 
				" description=" + " image=" + mImage +
				" pubdate=" + mPubdate +
				" favorite=" + " read=" + mRead +"}";
	} 
}
