/*
 * Base for feed downloaders. excuteDownload fetches a feed over HTTP, finds its charset when none
 * is given, and parses it into items. It reports progress per item, hands new items to subclass
 * hooks, then asks the subclass to prune old ones. getArticle fetches and restyles an article
 * page, and saveArticleFile and saveImageFile write pages and images under per-id folders the
 * subclass names, refusing names that resolve outside them. Failures surface as StopRequest or
 * RetryDownload, each carrying a Download error code.
 */
package com.talvenor.news.download;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.talvenor.news.Constants;
import com.talvenor.news.FileUtils;
import com.talvenor.news.net.NetTest;
import com.talvenor.news.parce.FeedHandler;
import com.talvenor.news.parce.Item;

import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.ParsingDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/*
 * a base class for all rss downloader
 * */
public abstract class RssFileLoader {

	private static final String TAG = "FileLoader";
	/**
	 * Must be set through the Context constructor or initAsycFileLoader before excuteDownload,
	 * which uses it for the content resolver.
	 */
	protected Context mContext;
	protected FileCallback fileCallback;
	/**
	 * HTTP connect and read timeouts, in milliseconds, used by excuteDownload.
	 */
	private int timeoutConnection = 3000;
	private int timeoutSocket = 5000;
	/**
	 * Reset to CONTROL_START by each excuteDownload and set to CANCEL by stopDownload. It is
	 * checked once per item, on the download thread.
	 */
	protected volatile int mControl;
	protected String mTitle;

	public RssFileLoader() {
		super();
	}

	public RssFileLoader(Context ctx) {
		super();
		mContext = ctx;
	}

	public void initAsycFileLoader(Context ctx) {
		mContext = ctx;
	}

	public void stopDownload() {
		Log.i(TAG, "Stop download!!");
		mControl = Download.CONTROL_CANCEL;
	}

	public void excuteDownload(final String StrUrl, String enc, final int id) throws StopRequest, RetryDownload {
		ContentResolver mcr = mContext.getContentResolver();
		InputStream ins = null;
		String encoding = enc;
		// Clears any earlier cancel so a loader reused after stopDownload can run again; a stop
		// issued before this line is lost.
		mControl = Download.CONTROL_START;

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		try {
			HttpClient client = new DefaultHttpClient(httpParameters);
			// When NetTest reports the connection is not direct, requests go through its proxy
			// address on port 80.
			if (!NetTest.isDirect) {
				HttpHost proxy = new HttpHost(NetTest.proxyIP, 80);
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			HttpGet get = new HttpGet(StrUrl);
			ins = client.execute(get).getEntity().getContent();
			// With no stored encoding, the charset is detected from a second fetch of the same URL
			// and saved through the subclass; the open stream is closed before a detection failure
			// is passed on.
			if (enc == null) {
				try {
					encoding = getEncoding(StrUrl);
				} catch (RetryDownload rd) {
					ins.close();
					throw rd;
				}
				saveEncoding(mcr, encoding, id);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new StopRequest(Download.ERROR_MALURL);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RetryDownload(Download.ERROR_IO);
		}

		List<Item> items = getItems(ins, encoding);
		// Progress is the share of items reached: with 4 items it reports 25, 50, 75 and 100. An
		// empty list skips the loop, so count zero is never divided by.
		int count = items.size();
		int i = 0;
		for (Item item : items) {
			i++;
			checkPausedOrCanceled();
			if (fileCallback != null)
				fileCallback.fileProgressChanged(i * 100 / count);
			// check 是否新闻
			if (isNewItem(mcr, item.mTitle)) {
				addNewItems(mcr, item, id);
			}
		}
		// Reached only when every item was walked; a cancel throws out of the loop before this.
		clearOverItems(mcr, id);
	}

	public Document getArticle(String url) throws StopRequest {
		// Pages go through the gateway prefix unless the URL already points at that gateway host.
		String prefix = Constants.BAIDU_GATE;
		if (url.startsWith("http://gate.baidu.com")) {
			prefix = "";
		}
		Document doc = null;
		// Up to three attempts; only the third IOException becomes StopRequest with
		// ERROR_JSOUP_IO.
		try {
			doc = Jsoup.connect(prefix + url).get();
		} catch (IOException e) {
			try {
				doc = Jsoup.connect(prefix + url).get();
			} catch (IOException ex) {
				try {
					doc = Jsoup.connect(prefix + url).get();
				} catch (IOException x) {
					throw new StopRequest(Download.ERROR_JSOUP_IO);
				}
			}
		}
		Log.i(TAG, "get Article~~" + doc.data().length());
		Element body = doc.body();
		// Sets padding and colours on the body before the subclass edits the page.
		if (body != null) {
			body.attr("style", "padding:10px");
			body.attr("padding-left", "10px");
			body.attr("bgcolor", "#EEEEEE");
			body.attr("text", "#121212");
		}
		// Only the first footer div is removed; any further ones stay.
		Elements div = doc.select("div.footer");
		if (!div.isEmpty()) {
			div.first().remove();
		}

		editArticleLable(doc);
		return doc;
	}

	public void saveImageFile(HashMap<String, String> imageUrlMap, int id) {
		// Each key is the file name to write and each value the image URL; a failed image is
		// logged inside the private overload and does not stop the rest.
		Set<Map.Entry<String, String>> set = imageUrlMap.entrySet();
		Iterator<Map.Entry<String, String>> iter = set.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String fileName = entry.getKey();
			String url = entry.getValue();
			saveImageFile(url, fileName, id);
		}

	}

	private void saveImageFile(String url, String fileName, int id) {
		Log.i(TAG, "save image url:" + url);
		if (!url.startsWith("http://"))
			return;
		InputStream in = null;
		FileOutputStream fos = null;
		try {
			File file = new File(setUpImageFile(id));
			File target = new File(file.getAbsolutePath() + File.separator + fileName);
			// Rejects file names such as ../x.jpg that would escape the site's image folder.
			if (!isInsideDir(file, target)) {
				Log.i(TAG, "skip image file:" + fileName);
				return;
			}
			URL imgurl = new URL(url);
			in = imgurl.openStream();
			int ch = 0;
			byte[] buf = new byte[256];
			// The folder is made only after the stream has opened, so an unreachable URL leaves no
			// new folder behind.
			if (!file.exists()) {
				file.mkdirs();
			}
			fos = new FileOutputStream(target);
			// Copies in 256-byte chunks until read returns -1 at end of stream.
			while (true) {
				ch = in.read(buf);
				if (ch == -1)
					break;
				fos.write(buf, 0, ch);
			}
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			FileUtils.close(fos);
			FileUtils.close(in);
		}
	}

	public void saveArticleFile(Document doc, String path, int id) {
		File f = new File(setUpArticleFile(id));
		if (!f.exists())
			f.mkdirs();
		FileOutputStream fos = null;
		try {
			// The path gets .html appended, and the result must stay inside the folder from
			// setUpArticleFile.
			File target = new File(f.getAbsolutePath() + "/" + path + ".html");
			if (!isInsideDir(f, target)) {
				Log.i(TAG, "skip article file:" + path);
				return;
			}
			fos = new FileOutputStream(target);
			// getBytes uses the platform default charset, not the encoding the feed was read with.
			fos.write(doc.html().getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtils.close(fos);
		}
	}

	private static boolean isInsideDir(File dir, File target) throws IOException {
		// Compares canonical paths so .. and symbolic links are resolved first, and the added
		// separator keeps a sibling such as /sd/5x from matching /sd/5. Example: dir /sd/5 gives
		// base /sd/5/; target /sd/5/../6/a.jpg resolves to /sd/6/a.jpg and fails, and the dir
		// itself fails too.
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}

	private String getEncoding(String url) throws RetryDownload {
		// The detector reads the document at the URL itself; any failure, including a bad URL,
		// becomes RetryDownload with ERROR_CHARSET.
		CodepageDetectorProxy detector = CodepageDetectorProxy.getInstance();
		// detect the charset by parsing the document
		detector.add(new ParsingDetector(false));
		Charset charset;
		try {
			charset = detector.detectCodepage(new URL(url));
		} catch (Exception e) {
			throw new RetryDownload(Download.ERROR_CHARSET);
		}
		return charset.name();
	}

	private List<Item> getItems(InputStream in, String encodingName) throws RetryDownload {
		FeedHandler feedHandler = new FeedHandler();
		try {
			List<Item> files = feedHandler.getItems(in, encodingName);
			// RetryDownload extends Throwable, not Exception, so the catch below does not turn it
			// into ERROR_PARCING; a null list keeps ERROR_NODATA.
			if (files == null) {
				throw new RetryDownload(Download.ERROR_NODATA);
			} else
				return files;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RetryDownload(Download.ERROR_PARCING);
		}

	}

	public String getFileDir(final String file_name, int id) {
		// Builds SD_OFFLINE, id and file_name joined by separators.
		return Constants.SD_OFFLINE + File.separator + id + File.separator + file_name;
	}

	private void checkConnectivity() throws StopRequest {
		if (!NetTest.hasNet(mContext)) {
			Log.i(TAG, "no network");
			throw new StopRequest(Download.ERROR_NONETWORK);
		}
	}

	private void checkPausedOrCanceled() throws StopRequest {
		if (mControl == Download.CONTROL_CANCEL) {
			throw new StopRequest(Download.ERROR_FORECESTOP);
		}
	}

	public void handleMessage() {

	}

	public void registerFileCallback(FileCallback fcb) {
		fileCallback = fcb;
	}

	public void removeFileCallback(FileCallback fcb) {
		// Clears whatever callback is registered; the argument is not compared.
		fileCallback = null;
	}

	/**
	 * Non-static inner throwables that extend Throwable directly, so they need an enclosing loader
	 * instance and pass through catch (Exception) blocks; each logs and keeps a Download error
	 * code.
	 */
	public class StopRequest extends Throwable {

		private int type;

		public StopRequest(int error_type) {
			Log.i(TAG, "error type:" + error_type);
			type = error_type;
		}

		public int getErrorType() {
			return type;
		}
	}

	public class RetryDownload extends Throwable {

		private int type;

		public RetryDownload(int error_type) {
			Log.i(TAG, "retry :" + error_type);
			type = error_type;
		}

		public int getErrorType() {
			return type;
		}
	}

	/**
	 * Receives percentages from 0 to 100, ending at 100, as excuteDownload walks the items.
	 */
	public interface FileCallback {
		public void fileProgressChanged(int progress);
	}

	/**
	 * Subclass hooks: excuteDownload calls isNewItem, addNewItems, saveEncoding and
	 * clearOverItems; getArticle calls editArticleLable; the save methods take their folders from
	 * setUpArticleFile and setUpImageFile.
	 */
	public abstract String setUpArticleFile(int id);

	public abstract String setUpImageFile(int id);

	public abstract void editArticleLable(Document doc);

	public abstract HashMap<String, String> editImage(Document doc, boolean canDownload, String file_name);

	public abstract void addNewItems(ContentResolver mcr, Item item, int id);

	public abstract String[] readOldItems(ContentResolver mcr, int id);

	public abstract boolean isNewItem(ContentResolver mcr, String newTitle);

	public abstract void saveEncoding(ContentResolver mcr, String encoding, int id);

	public abstract void clearOverItems(ContentResolver mcr, int id);

	public abstract boolean canLoadPicture();
}
