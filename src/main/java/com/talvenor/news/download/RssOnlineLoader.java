/*
 * Singleton loader for online reading. Feed items go into the MyItems table through DBUtils, and
 * articles are fetched one at a time by excuteNewArticleDownload. Images are always allowed here.
 * editImage only strips non-http and gif images, leaves every src unchanged and returns null, so
 * no local image map is built. Every article and image path resolves to DEFAULT_DIR whatever id is
 * passed.
 */
package com.talvenor.news.download;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.talvenor.news.Constants;
import com.talvenor.news.DBUtils;
import com.talvenor.news.parce.Item;
import com.talvenor.news.store.DBColumns;

import java.util.HashMap;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RssOnlineLoader extends RssFileLoader {

	private static RssOnlineLoader instance;

	
	private RssOnlineLoader() {
		
		mControl = Download.CONTROL_START;
	}

	public static RssOnlineLoader getInstance() {
		if (instance == null) {
			instance = new RssOnlineLoader();
		}
		return instance;
	}

	public void initItemsDownload(Context con,String url,int id,String encoding) {
		mContext = con;

	}
	
	public void initArticleDownload(Context con) {
		mContext = con;
	
	}

	/**
	 * data[0] is the site id as a decimal integer, data[1] the URL and data[2] the encoding. A
	 * non-numeric data[0] throws NumberFormatException, which is not caught here.
	 * @return false when the download failed
	 */
	public boolean excuteNewItemsDownload(Context con,String[] data) {
		// The async loader is initialised with the context before excuteDownload runs. Both
		// download failures are printed and reported as false.
		initAsycFileLoader(con);
		try {
			excuteDownload(data[1], data[2], Integer.parseInt(data[0]));
		} catch (StopRequest e) {
			e.printStackTrace();
			return false;
		} catch (RetryDownload rd) {
			rd.printStackTrace();
			return false;
		}
		return true;
	}

    public void excuteNewArticleDownload(String url,String title) throws StopRequest{
    	Document doc = getArticle(url);
    	// The return value of editImage is ignored, because this implementation always returns
    	// null.
    	editImage(doc, canLoadPicture(), title);
    	// The title is passed as the file name, and -1 is passed because no site id applies to a
    	// single article.
    	saveArticleFile(doc,title,-1);
    }
    
	@Override
	public boolean isNewItem(ContentResolver mcr,String newTitle) {
		boolean newItem = true;
		Cursor cur = mcr.query(DBColumns.MyItems.CONTENT_URI,
				new String[]{"_id","item_title"},
				"item_title = ?",
				new String[]{newTitle},null);
		// Same test as the offline loader, but run against MyItems. A null cursor also counts as
		// new.
		if(cur!=null&&cur.moveToFirst()){
			newItem = false;
		}
		if(cur!=null){
			cur.close();
		}
		return newItem;
	}
	
	@Override
	public void saveEncoding(ContentResolver mcr,String encoding,int sid) {
		DBUtils.saveEncoding(mcr, encoding, sid);
	}

	@Override
	public void addNewItems(ContentResolver mcr,Item item,int sid) {
		DBUtils.addMyItem(mcr, item, sid);
	}
	
	@Override
	public String[] readOldItems(ContentResolver mcr,int sid) {
		return DBUtils.readOldItems(mcr,sid);
	}

	@Override
	public boolean canLoadPicture() {
		return true;
	}

	@Override
	public void editArticleLable(Document doc){
	}

	@Override
	public HashMap<String, String> editImage(Document doc,
			boolean downloadImage, String title) {
		Elements images = doc.select("img");
		if(!downloadImage){
			images.remove();
		}else{
		int count = images.size();
				for(int i=0;i<count;i++){
					Element img = images.get(i);
					String origin_url = img.attr("src");
					if(!origin_url.startsWith("http://")){
						img.remove();
					}else if(origin_url.endsWith("gif")){
						img.remove();
					}
				}
			}
		return null;
		
	}

	@Override
	public void clearOverItems(ContentResolver mcr,int sid) {
		DBUtils.clearMyItems(mcr, sid);
	}

	@Override
	public String setUpArticleFile(int i) {
		// The argument is ignored, so every call returns the same shared directory.
		return Constants.DEFAULT_DIR;
	}

	@Override
	public String setUpImageFile(int i) {
		return Constants.DEFAULT_DIR+".res/";
	}
}
