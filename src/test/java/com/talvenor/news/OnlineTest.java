package com.talvenor.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvenor.news.data.Article;
import com.talvenor.news.store.DBColumns;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public class OnlineTest extends NewsTestCase {

	private static final Uri SITES = DBColumns.MySite.CONTENT_URI, ITEMS = DBColumns.MyItems.CONTENT_URI;
	private static final long HOUR = 3600000L;

	/** Site sid, feed and logo served here, added at the next start by the online "set" command. */
	private void addSite(int sid, String path) {
		onlineCommand("set", "{\"sid\":\"" + sid + "\",\"name\":\"Site " + sid + "\",\"url\":\"" + url(path)
				+ "\",\"pic\":\"" + url("/logo" + sid) + "\",\"used\":1}");
	}

	/** An RSS pubDate that long ago. */
	private static String ago(long ms) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(System.currentTimeMillis() - ms));
	}

	/** A column's values where the selection holds, newest row first. */
	private String col(Uri uri, String col, String where) {
		Cursor c = app.getContentResolver().query(uri, new String[] { col }, where, null, "_id DESC");
		String[] values = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			values[i] = c.getString(0);
		}
		c.close();
		return Arrays.toString(values);
	}

	private static View tile(UNewsMain main, int pos) {
		idle();
		return ((GridView) main.findViewById(R.id.grid)).getChildAt(pos);
	}

	private static void click(UNewsMain main, int pos) {
		((GridView) main.findViewById(R.id.grid)).performItemClick(tile(main, pos), pos, pos);
	}

	/** Waits for the screen the app starts next and checks its class. */
	private Intent opened(Class<?> cls) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private ListView stock() throws Exception {
		ListView list = (ListView) start(UNewsStock.class, opened(UNewsStock.class)).findViewById(R.id.list);
		idle();
		return list;
	}

	/** Row i of the list as "title, time, text colour, dot". */
	private static String row(ListView list, int i) {
		View v = list.getChildAt(i - list.getFirstVisiblePosition());
		TextView t = (TextView) v.findViewById(R.id.list_txt);
		int dot = shadowOf(((ImageView) v.findViewById(R.id.list_item_dot)).getDrawable()).getCreatedFromResId();
		return t.getText() + ", " + ((TextView) v.findViewById(R.id.list_txt_small)).getText() + ", "
				+ Integer.toHexString(t.getCurrentTextColor()) + (dot == R.drawable.dot_green ? ", green"
						: dot == R.drawable.dot_gray ? ", gray" : ", ?");
	}

	@Test
	public void tileDownloadsTheGbkFeedAndListsItsItems() throws Exception {
		addSite(100, "/rss");
		serve("/rss", "text/xml", rss("GBK", new String[] { "新闻一", url("/a1"), ago(HOUR / 2) },
				new String[] { "新闻二", url("/a2"), ago(3 * HOUR) }, new String[] { "新闻三", url("/a3"), ago(72 * HOUR) }));
		UNewsMain main = startMain();
		click(main, 4);
		ListView list = stock();
		// detected and stored on the site's own row (site_id 100, _id 9)
		assertEquals("[GBK]", col(SITES, "site_encoding", "site_id=100"));
		assertEquals(3, list.getCount());
		assertEquals("新闻一, just now, ff363636, green", row(list, 0));
		assertEquals("新闻二, 3 hours ago, ff363636, green", row(list, 1));
		assertEquals("新闻三, 3 days ago, ff363636, green", row(list, 2));
		// tapping a row marks it read and opens the reader
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		opened(UNewsReader.class);
		assertEquals("[0, 1, 0]", col(ITEMS, "read_tag", "site_id=100"));
		// a second tap within Constants.TIME_STAMP opens the list without a download
		serve("/rss", "text/xml", rss("GBK", new String[] { "新闻四", url("/a4"), ago(0) }));
		click(main, 4);
		list = stock();
		assertEquals(3, list.getCount());
		assertEquals("新闻二, 3 hours ago, ff7d7d7d, gray", row(list, 1));
	}

	@Test
	public void atomSiteListsItsNewest50From20Rows() throws Exception {
		String pub = "2011-02-17T11:27:50Z";
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Atom</title>");
		for (int i = 55; i > 0; i--) {
			sb.append("<entry><title>Entry ").append(i).append("</title><link href=\"").append(url("/e" + i))
					.append("\"/><id>e").append(i).append("</id><published>").append(pub).append("</published></entry>");
		}
		addSite(101, "/atom");
		serve("/atom", "application/atom+xml", sb.append("</feed>").toString().getBytes("UTF-8"));
		UNewsMain main = startMain();
		click(main, 4);
		ListView list = stock();
		assertEquals(50, col(ITEMS, "_id", "site_id=101").split(",").length);
		String time = SystemUtils.formatToShow(SystemUtils.formatDate(pub), app.getString(R.string.time_just),
				app.getString(R.string.time_hour), app.getString(R.string.time_today), app.getString(R.string.time_day));
		assertEquals("Entry 55, " + time + ", ff363636, green", row(list, 0));
		// 20 rows, growing only when the end of the list is reached
		OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(20, list.getCount());
		for (int n : new int[] { 30, 40, 50, 50 }) {
			list.setSelection(list.getCount() - 1);
			idle();
			scroll.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
			assertEquals(n, list.getCount());
		}
		list.setSelection(49);
		idle();
		assertTrue(row(list, 49).startsWith("Entry 6, "));
		// a row chosen with the keys opens its own article, also once the list has scrolled to it
		list.setSelection(0);
		for (int i = 0; i < 8; i++) {
			key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		}
		String chosen = ((TextView) list.getSelectedView().findViewById(R.id.list_txt)).getText().toString();
		key(list, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(chosen, ((Article) opened(UNewsReader.class).getSerializableExtra("article_object")).getmTitle());
	}

	private static void key(View v, int code) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	@Test
	public void tileTapsNeedANetworkAndAddOnlyNewTitles() throws Exception {
		addSite(100, "/rss");
		String[] a = { "One", url("/a1"), ago(HOUR) }, b = { "Two [2]", url("/a2"), ago(2 * HOUR) },
				c = { "Three", url("/a3"), ago(3 * HOUR) };
		serve("/rss", "text/xml", rss("UTF-8", a, b, c));
		UNewsMain main = startMain();
		setNetwork(-1);
		click(main, 4);
		idle();
		assertEquals(app.getString(R.string.toast_network), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		// the refused tap leaves the next one to download
		setNetwork(ConnectivityManager.TYPE_WIFI);
		click(main, 4);
		opened(UNewsStock.class);
		assertEquals("[One, Two [2], Three]", col(ITEMS, "item_title", "site_id=100"));
		// an unreachable feed still opens the list, with the items kept
		served.clear();
		ShadowSystemClock.advanceBy(Duration.ofMillis(Constants.TIME_STAMP));
		click(main, 4);
		opened(UNewsStock.class);
		// a later download adds only the titles not stored yet
		serve("/rss", "text/xml", rss("UTF-8", new String[] { "Four", url("/a4"), ago(0) }, a, b, c));
		ShadowSystemClock.advanceBy(Duration.ofMillis(Constants.TIME_STAMP));
		click(main, 4);
		opened(UNewsStock.class);
		assertEquals("[Four, One, Two [2], Three]", col(ITEMS, "item_title", "site_id=100"));
	}

	@Test
	public void tileMenuDeletesTheSite() throws Exception {
		addSite(100, "/rss");
		UNewsMain main = startMain();
		// the two extra tiles have no menu
		tile(main, 5).performLongClick();
		tile(main, 6).performLongClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// a finger held on a tile shows its menu and does not open the site as well
		View t = tile(main, 4), grid = main.findViewById(R.id.grid);
		long down = SystemClock.uptimeMillis();
		float x = t.getLeft() + t.getWidth() / 2f, y = t.getTop() + t.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
		assertSame(ShadowAlertDialog.getLatestAlertDialog(), ShadowDialog.getLatestDialog());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		tile(main, 1).performLongClick();
		assertEquals("Delete site", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(Arrays.asList("BBC News", "Slashdot", "BBC Sport"), tiles(main));
		// the rows stay, unsubscribed
		assertEquals("[0, 0]", col(SITES, "used_tag", "site_id IN (2, 100)"));
	}

	@Test
	public void aboutShowsTheAboutDialog() throws Exception {
		startMain().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(4));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("About", shadowOf(d).getTitle().toString());
		assertEquals(app.getString(R.string.message_about_us), shadowOf(d).getMessage().toString());
	}

	@Test
	public void exchangeTileAsksTheExchangeService() throws Exception {
		UNewsMain main = startMain();
		ShadowLog.clear();
		// four sites, the add tile, then the exchange tile
		click(main, 5);
		idle();
		assertEquals(1, ShadowLog.getLogsForTag("exchange").size());
		assertEquals("failed to get request data", ShadowLog.getLogsForTag("exchange").get(0).msg);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The size of the picture that tile pos shows. */
	private static String logo(UNewsMain main, int pos) {
		Bitmap b = ((BitmapDrawable) ((ImageView) tile(main, pos).findViewById(R.id.grid_image)).getDrawable()).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}

	@Test
	public void logosAreFetchedToTheSdCardAndShownOnTheirTiles() throws Exception {
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/icon.png").toPath());
		serve("/logo100", "image/png", png);
		addSite(100, "/rss");
		final UNewsMain main = startMain();
		// icon.png is 48x48, the default title_icon 40x40
		waitFor(() -> logo(main, 4).equals("48x48"));
		assertArrayEquals(png, Files.readAllBytes(new File(SD, "sites/100.png").toPath()));
		// an unreachable logo leaves the default picture
		assertEquals("40x40", logo(main, 0));
		// the next start shows the stored file without fetching it
		served.clear();
		assertEquals("48x48", logo(startMain(), 4));
	}
}
