/*
 * Runs the offline download path end to end: site 100 is pushed in as an online command with a
 * local feed and pages, downloads start from the tile menu or the options menu, and the saved
 * files, rows, notification and offline screens are checked afterwards. Requests under /hold block
 * on a semaphore, so a test can freeze a download while an article is in flight, stop, pause or
 * cancel it, and then let it finish. held counts arrivals so waits can tell a fetch has begun, and
 * releasePages frees any handler still blocked so the server can stop.
 */
package com.talvenor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvenor.news.download.DownloadService;
import com.talvenor.news.store.DBColumns.MySite;
import com.talvenor.news.store.DBColumns.OfflineItems;
import com.talvenor.news.store.DBColumns.OfflineSite;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts from NewsTestCase's cleaned folders, mounted card and Wi-Fi, then calls
 * startWith to get a one-tile main screen.
 */
public class OfflineTest extends NewsTestCase {

	/**
	 * Site 100's folder: each saved article as <name>.html, its pictures under .res.
	 */
	private static final File DIR = new File(SD, "offline/100");
	/** a 1x1 PNG: the site's logo and the articles' picture */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
	/** each request under /hold waits for a permit */
	private final Semaphore hold = new Semaphore(0);
	/** how many requests have reached /hold */
	private final AtomicInteger held = new AtomicInteger();
	/**
	 * Set by startWith; the controller lets a test pause the main screen later.
	 */
	private ActivityController<UNewsMain> ctl;
	private DownloadService service;
	private UNewsMain main;

	@Before
	public void setUpPages() {
		// Both pictures are the same bytes, so a saved picture's size can be checked against
		// PNG.length.
		serve("/p.png", "image/png", PNG);
		serve("/logo.png", "image/png", PNG);
		serve("/a", "text/html", page());
		// The count rises before the handler blocks, so a waiter sees the arrival while the
		// request is still held on the server's thread.
		server.createContext("/hold", ex -> {
			held.incrementAndGet();
			hold.acquireUninterruptibly();
			byte[] b = page();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
	}

	@After
	public void releasePages() {
		// More permits than any test holds, so no server thread is left blocked after a test.
		hold.release(100);
	}

	/** one picture to keep, a gif and a relative one to drop */
	private byte[] page() {
		return ("<html><body><p>News</p><img src=\"" + url("/p.png") + "\"><img src=\"" + url("/x.gif")
				+ "\"><img src=\"p.png\"></body></html>").getBytes();
	}

	/** the feed of site 100: items T<n-1>..T0 (newest first) linking to the paths */
	private void feed(String... paths) throws Exception {
		String[][] items = new String[paths.length][];
		for (int i = 0; i < paths.length; i++) {
			// Titles count down so the first path is the newest: feed("/a", "/hold/0") makes T1 at
			// /a and T0 at /hold/0, all with the same date.
			items[i] = new String[] { "T" + (paths.length - 1 - i), url(paths[i]), "Thu, 17 Feb 2011 11:27:50 GMT" };
		}
		serve("/rss", "text/xml", rss("UTF-8", items));
	}

	/** starts the main screen with site 100 "Local" (its logo served) as its only tile */
	private void startWith(String... paths) throws Exception {
		feed(paths);
		onlineCommand("set", "{\"sid\":\"100\",\"name\":\"Local\",\"url\":\"" + url("/rss") + "\",\"pic\":\""
				+ url("/logo.png") + "\",\"used\":1}");
		Intent in = startApp();
		// the catalogue's sites point outside: unsubscribe them
		ContentValues v = new ContentValues();
		v.put("used_tag", 0);
		// With every other site unsubscribed, site 100 is the grid's first child, which tileMenu
		// and barShown rely on.
		app.getContentResolver().update(MySite.CONTENT_URI, v, "site_id <> 100", null);
		service = bindService();
		ctl = Robolectric.buildActivity(UNewsMain.class, in).setup();
		main = ctl.get();
		// The adapter is set once the grid has loaded, after which child 0 can be read.
		waitFor(() -> ((GridView) main.findViewById(R.id.grid)).getAdapter() != null);
	}

	/** long-presses the site tile and taps item 1 (download or stop); returns its label */
	private String tileMenu() {
		idle();
		((GridView) main.findViewById(R.id.grid)).getChildAt(0).performLongClick();
		// The long press opens an item dialog; item 1 is the download entry, or the stop entry
		// while that site is downloading.
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		d.clickOnItem(1);
		return d.getItems()[1].toString();
	}

	private boolean barShown() {
		// Idling first lets pending main-thread progress updates reach the tile before its bar is
		// read.
		idle();
		View tile = ((GridView) main.findViewById(R.id.grid)).getChildAt(0);
		return tile.findViewById(R.id.grid_bar).getVisibility() == View.VISIBLE;
	}

	private int rows(Uri uri) {
		return rows(uri, "site_id = 100");
	}

	private int rows(Uri uri, String where) {
		// Each cursor is closed because these counts run many times inside waitFor.
		Cursor c = app.getContentResolver().query(uri, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** the saved file name of an article */
	private String path(String title) {
		Cursor c = app.getContentResolver().query(OfflineItems.CONTENT_URI, new String[] { "item_filepath" },
				"item_title = ?", new String[] { title }, null);
		// moveToFirst's result is not checked, so the title must already be saved.
		c.moveToFirst();
		String p = c.getString(0);
		c.close();
		return p;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/** waits until the download shows on the tile and its first article is being fetched from /hold */
	private void firstArticleUnderWay() throws Exception {
		// held reaching 1 means the first article's request has reached /hold and is blocked.
		waitFor(() -> barShown() && held.get() == 1);
	}

	/** downloads from the tile menu and waits until the site is recorded */
	private void download() throws Exception {
		assertEquals("Download for offline reading", tileMenu());
		// The tests expect the site's offline row only once a download has finished, so this waits
		// for the whole run.
		waitFor(() -> rows(OfflineSite.CONTENT_URI) == 1);
	}

	@Test
	public void downloadFromTheTileSavesArticlesAndPictures() throws Exception {
		// T0 at /hold/0 is fetched first and blocks, so the bar can be seen before anything
		// finishes.
		startWith("/a", "/hold/0");
		tileMenu();
		waitFor(() -> barShown());
		// One permit lets T0 through; T1 at /a is served at once.
		hold.release();
		waitFor(() -> rows(OfflineSite.CONTENT_URI) == 1);
		assertFalse(barShown());
		assertEquals(2, rows(OfflineItems.CONTENT_URI));
		for (String title : new String[] { "T0", "T1" }) {
			String p = path(title);
			String html = read(new File(DIR, p + ".html"));
			// the picture rewritten to .res/<name>0 and saved, the gif and relative ones dropped
			assertTrue(html.contains("src=\".res/" + p + "0\""));
			assertFalse(html.contains("gif") || html.contains("\"p.png"));
			// <name>0 is the first kept picture of that article, and its size equals PNG's.
			assertEquals(PNG.length, new File(DIR, ".res/" + p + "0").length());
		}
		Cursor c = app.getContentResolver().query(OfflineSite.CONTENT_URI, null, null, null, null);
		c.moveToFirst();
		assertEquals("Local", c.getString(c.getColumnIndex("site_name")));
		c.close();
	}

	@Test
	public void stopEndsARunningDownload() throws Exception {
		startWith("/a", "/hold/0");
		tileMenu();
		firstArticleUnderWay();
		// While the site is downloading, item 1 of the same menu reads as the stop entry.
		assertEquals("Stop download", tileMenu());
		assertFalse(barShown());
		// the article under way is kept, the next one is never fetched
		hold.release();
		waitFor(() -> rows(OfflineSite.CONTENT_URI) == 1);
		assertEquals(1, rows(OfflineItems.CONTENT_URI));
		// The static status is back at idle, the value NewsTestCase sets before each test.
		assertEquals(DownloadService.SERVICE_STATUS_IDLE, DownloadService.serviceStatus);
	}

	@Test
	public void stopAllWithNoScreenBoundEndsTheDownload() throws Exception {
		startWith("/a", "/hold/0");
		tileMenu();
		firstArticleUnderWay();
		// Pausing leaves the service with no screen; stopAll must still end the run and keep the
		// finished article.
		ctl.pause();
		service.stopAll();
		hold.release();
		waitFor(() -> rows(OfflineSite.CONTENT_URI) == 1);
		assertEquals(1, rows(OfflineItems.CONTENT_URI));
	}

	@Test
	public void optionsMenuDownloadsAllAndCancelsWhileBusy() throws Exception {
		startWith("/a", "/hold/0");
		// RoboMenu is filled by calling onPrepareOptionsMenu directly; item 2 is download-all
		// until a download runs, then cancel.
		Menu menu = new RoboMenu(main);
		main.onPrepareOptionsMenu(menu);
		assertEquals(main.getString(R.string.menu_download_all), menu.findItem(2).getTitle());
		main.onOptionsItemSelected(menu.findItem(2));
		firstArticleUnderWay();
		main.onPrepareOptionsMenu(menu);
		assertEquals(main.getString(R.string.menu_cancel), menu.findItem(2).getTitle());
		main.onOptionsItemSelected(menu.findItem(2));
		assertFalse(barShown());
		hold.release();
		waitFor(() -> rows(OfflineSite.CONTENT_URI) == 1);
		assertEquals(1, rows(OfflineItems.CONTENT_URI));
	}

	@Test
	public void withNoScreenBoundTheNotificationShowsTheProgress() throws Exception {
		// Both articles are held, so each release finishes one: first T0, then T1.
		startWith("/hold/1", "/hold/0");
		tileMenu();
		// the first article's 50% has gone to the tile
		firstArticleUnderWay();
		ctl.pause();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the second of two articles: 100%
		hold.release();
		waitFor(() -> shadowOf(nm).getNotification(100) != null);
		Notification n = shadowOf(nm).getNotification(100);
		// The notification's RemoteViews are inflated into a real view so its text, percent and
		// bar can be read.
		View v = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("Local: downloading", ((TextView) v.findViewById(R.id.notice_text)).getText().toString());
		assertEquals("100%", ((TextView) v.findViewById(R.id.notice_radio)).getText().toString());
		assertEquals(100, ((ProgressBar) v.findViewById(R.id.notice_progress)).getProgress());
		// gone when the download ends
		hold.release();
		waitFor(() -> rows(OfflineSite.CONTENT_URI) == 1);
		// No notification remains once the site row exists.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void offlineScreenShowsTheSiteItsArticlesAndOpensOneFromItsFile() throws Exception {
		// Two articles, so the site's list on the stock screen has two rows.
		startWith("/a", "/a");
		download();
		main.findViewById(R.id.offline).performClick();
		UNewsOfflineMain off = next(UNewsOfflineMain.class);
		GridView grid = (GridView) off.findViewById(R.id.grid_offline);
		idle();
		assertEquals(1, grid.getCount());
		View tile = grid.getChildAt(0);
		assertEquals("Local", ((TextView) tile.findViewById(R.id.offline_txt)).getText().toString());
		// the cached logo, not title_icon (40x40)
		ImageView logo = (ImageView) tile.findViewById(R.id.grid_off_logo);
		assertEquals(1, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
		// Tapping the tile opens UNewsStock for that site, listing T1 above T0.
		grid.performItemClick(tile, 0, grid.getItemIdAtPosition(0));
		UNewsStock stock = next(UNewsStock.class);
		ListView list = (ListView) stock.findViewById(R.id.list);
		idle();
		assertEquals(2, list.getChildCount());
		assertEquals("T1", ((TextView) list.getChildAt(0).findViewById(R.id.list_txt)).getText().toString());
		assertEquals("T0", ((TextView) list.getChildAt(1).findViewById(R.id.list_txt)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		UNewsReader reader = next(UNewsReader.class);
		File page = new File(DIR, path("T1") + ".html");
		assertTrue(page.exists());
		// The page the reader loads is the saved file's absolute path behind the html file
		// provider prefix.
		assertEquals("content://com.android.htmlfileprovider" + page,
				shadowOf((WebView) reader.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void deleteAllEmptiesTheGridAndTheFolders() throws Exception {
		startWith("/a");
		download();
		// Started directly, since the path through the main screen is covered by the previous
		// test.
		UNewsOfflineMain off = start(UNewsOfflineMain.class, new Intent(app, UNewsOfflineMain.class));
		Menu menu = new RoboMenu(off);
		off.onCreateOptionsMenu(menu);
		assertEquals(off.getString(R.string.menu_delete), menu.getItem(0).getTitle());
		// Delete-all is the only item, so item 0 is it.
		off.onOptionsItemSelected(menu.getItem(0));
		idle();
		assertEquals(0, ((GridView) off.findViewById(R.id.grid_offline)).getCount());
		View empty = off.findViewById(android.R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(off.getString(R.string.empty_offline),
				((TextView) empty.findViewById(R.id.empty_text)).getText().toString());
		// The offline folder itself remains, but nothing is left in it.
		assertEquals(0, new File(SD, "offline").list().length);
		assertEquals(0, rows(OfflineItems.CONTENT_URI));
		// title bar: "Online" opens the main screen, the collection button the collection
		TextView online = (TextView) off.findViewById(R.id.offline);
		assertEquals(off.getString(R.string.bar_online), online.getText().toString());
		online.performClick();
		assertEquals(UNewsMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		off.findViewById(R.id.collection).performClick();
		next(UNewsCollection.class);
	}

	@Test
	public void laterDownloadsAddOnlyNewArticlesKeepTheNewest50AndSkipFailedPages() throws Exception {
		// T0's page (fetched first) cannot be fetched: skipped, T1 saved
		startWith("/a", "/gone");
		download();
		assertEquals(1, rows(OfflineItems.CONTENT_URI));
		String oldest = path("T1");
		// T50..T0, T50 held: T0 and T2..T49 are added, T1 not again
		String[] paths = new String[51];
		Arrays.fill(paths, "/a");
		paths[0] = "/hold/0";
		feed(paths);
		tileMenu();
		// 50 rows means T0 and T2..T49 (49 new) are saved beside T1 while T50 is still held.
		waitFor(() -> rows(OfflineItems.CONTENT_URI) == 50);
		assertEquals(1, rows(OfflineItems.CONTENT_URI, "item_title = 'T1'"));
		// T50 makes 51: the oldest, T1, goes with its files
		hold.release();
		waitFor(() -> rows(OfflineItems.CONTENT_URI, "item_title = 'T1'") == 0
				&& DownloadService.serviceStatus == DownloadService.SERVICE_STATUS_IDLE);
		assertEquals(50, rows(OfflineItems.CONTENT_URI));
		assertFalse(new File(DIR, oldest + ".html").exists());
		assertFalse(new File(DIR, ".res/" + oldest + "0").exists());
		// 51 entries: 50 html files plus the .res folder, which holds one picture per kept
		// article.
		assertEquals(51, DIR.list().length);
		assertEquals(50, new File(DIR, ".res").list().length);
	}

	@Test
	public void downloadNeedsACardAndANetwork() throws Exception {
		startWith("/a");
		// With the card removed, the tile menu only shows a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tileMenu();
		assertEquals(main.getString(R.string.toast_sdcard), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// -1 leaves no active network.
		setNetwork(-1);
		tileMenu();
		assertEquals(main.getString(R.string.toast_network), ShadowToast.getTextOfLatestToast());
		// Neither attempt started a download, so the tile shows no bar.
		assertFalse(barShown());
	}
}
