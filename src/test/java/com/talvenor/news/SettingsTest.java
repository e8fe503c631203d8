/*
 * Robolectric tests for the settings screen's five check boxes, and for how the main lists, the
 * offline download and the reader follow them. Most tests add a local site 100 through an online
 * "set" command whose feed is served by the test server. They then start the main screen and reach
 * other screens through its grid, its collection button or its menu. tap opens the settings from
 * the main menu on every call and clicks rows by key, so one tap flips a box and a second tap
 * flips it back. Screens opened after a tap show its new value.
 */
package com.talvenor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.talvenor.news.download.DownloadService;
import com.talvenor.news.store.DBColumns;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends NewsTestCase {

	private UNewsMain main;

	/** The main grid with site 100 last, its feed of n stories linking to a page with a picture. */
	private void site(int n) throws Exception {
		// The page at /a.html embeds this picture, so each story has one picture for a download to
		// keep.
		serve("/p.png", "image/png", new byte[] { 1, 2, 3 });
		serve("/a.html", "text/html", ("<html><body>Story<img src=\"" + url("/p.png") + "\"></body></html>").getBytes());
		// The command is stored before the main screen starts, and it registers site 100 as in use
		// with its url set to the served feed.
		onlineCommand("set", "{\"sid\":\"100\",\"name\":\"Local\",\"url\":\"" + feed(n) + "\",\"used\":1}");
		main = startMain();
	}

	/**
	 * Every item links to the same page. Calling this again serves a new feed at /rss, which is
	 * how offPicUntickedKeepsPicturesOnMobile grows site 100 from one story to two.
	 */
	private String feed(int n) throws Exception {
		String[][] items = new String[n][];
		for (int i = 0; i < n; i++) {
			items[i] = new String[] { "Story " + i, url("/a.html"), "Thu, 17 Feb 2011 11:27:50 GMT" };
		}
		return serve("/rss", "text/xml", rss("UTF-8", items));
	}

	/** Opens the settings from the main menu and taps the rows of the given boxes. */
	private Preferrence tap(String... keys) throws Exception {
		// Menu item id 3 opens the settings, and next() takes the started activity as a
		// Preferrence.
		main.onOptionsItemSelected(new RoboMenuItem(3));
		Preferrence p = next(Preferrence.class);
		ListView list = p.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Headings are rows too, but their keys match none of the given keys, so only the
			// named boxes are clicked, each once.
			if (Arrays.asList(keys).contains(((Preference) list.getItemAtPosition(i)).getKey())) {
				list.performItemClick(null, i, i);
			}
		}
		return p;
	}

	/** The list that the site tile (last) or the collection button opens. */
	private ListView open(boolean tile, Class<? extends Activity> cls) throws Exception {
		// The site tile is the last tile. For example, with four tiles n is 3.
		int n = tiles(main).size() - 1;
		GridView grid = (GridView) main.findViewById(R.id.grid);
		if (tile) {
			grid.performItemClick(grid.getChildAt(n), n, n);
		} else {
			main.findViewById(R.id.collection).performClick();
		}
		// Waits until the click has started an activity before next() takes it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return (ListView) next(cls).findViewById(R.id.list);
	}

	/** Volume down on the screen of the list: whether it was used, and the selection after it. */
	private static String volumeDown(ListView list) {
		// This is true only if the screen consumed the key. When it doesn't, the selection stays
		// where it was.
		boolean used = ((Activity) list.getContext()).dispatchKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		idle();
		return used + " " + list.getSelectedItemPosition();
	}

	@Test
	public void menuOpensTheFiveBoxes() throws Exception {
		main = startMain();
		Preferrence p = tap();
		String[] keys = { "bwr_loadpic", "bwr_showbtn", "bwr_keepon", "ctr_scroll", "off_pic" };
		int[] titles = { R.string.set_allowpic, R.string.set_showzoom, R.string.set_screen_on, R.string.set_volume,
				R.string.set_2g_pic };
		boolean[] on = { true, false, true, false, true };
		for (int i = 0; i < 5; i++) {
			CheckBoxPreference box = (CheckBoxPreference) p.findPreference(keys[i]);
			assertEquals(p.getString(titles[i]), box.getTitle());
			assertEquals(keys[i], on[i], box.isChecked());
		}
		// The 2G off box is not on this screen.
		assertNull(p.findPreference("off_2g"));
		// two headings and the five boxes
		assertEquals(7, p.getListView().getCount());
	}

	@Test
	public void volumeDownMovesTheListsBy5WhenTicked() throws Exception {
		// Twelve stories here and twelve kept items below give both lists 12 rows, enough for two
		// moves of 5.
		site(12);
		for (int i = 0; i < 12; i++) {
			ContentValues v = new ContentValues();
			v.put("item_title", "Kept " + i);
			v.put("item_time", 0);
			v.put("item_url", url("/a.html"));
			v.put("item_filepath", "k" + i);
			v.put("site_title", "Local");
			app.getContentResolver().insert(DBColumns.Collection.CONTENT_URI, v);
		}
		ListView stock = open(true, UNewsStock.class);
		ListView kept = open(false, UNewsCollection.class);
		// ctr_scroll starts unticked, so the key is not used and the selection stays at 0.
		assertEquals("false 0", volumeDown(stock));
		// Ticking ctr_scroll makes each volume down move the selection by 5 rows, from 0 to 5 to
		// 10.
		tap("ctr_scroll");
		for (ListView list : new ListView[] { stock, kept }) {
			assertEquals(12, list.getCount());
			assertEquals("true 5", volumeDown(list));
			assertEquals("true 10", volumeDown(list));
		}
		// Unticking it again means the key is not used, and both lists keep selection 10.
		tap("ctr_scroll");
		assertEquals("false 10", volumeDown(stock));
		assertEquals("false 10", volumeDown(kept));
	}

	/** Downloads site 100 for offline reading from its tile's menu; the pictures kept for its pages. */
	private String[] download(int pages) throws Exception {
		final File dir = new File(SD, "offline/100");
		GridView grid = (GridView) main.findViewById(R.id.grid);
		idle();
		// Long-clicking the tile opens a dialog whose item 1 starts the download into
		// SD/offline/100.
		grid.getChildAt(grid.getCount() - 3).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Waits until the expected number of .html pages is saved and DownloadService reports
		// idle. Pictures go to .res, which may not exist when none were kept.
		waitFor(() -> dir.list() != null && dir.list((d, name) -> name.endsWith(".html")).length == pages
				&& DownloadService.serviceStatus == DownloadService.SERVICE_STATUS_IDLE);
		String[] res = new File(dir, ".res").list();
		return res == null ? new String[0] : res;
	}

	@Test
	public void offPicUntickedKeepsPicturesOnMobile() throws Exception {
		site(1);
		// off_pic is ticked by default, as menuOpensTheFiveBoxes checks.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		// ticked, a mobile network leaves pictures out
		assertEquals(0, download(1).length);
		tap("off_pic");
		// Both stories now link to the same page and picture, and with off_pic unticked the
		// download keeps that one picture.
		feed(2);
		assertEquals(1, download(2).length);
	}

	@Test
	public void readerFollowsItsThreeBoxes() throws Exception {
		site(1);
		ListView stock = open(true, UNewsStock.class);
		String shown = "true false true";
		for (int i = 0; i < 2; i++) {
			// Each pass opens the first story in a new reader, so the boxes tapped at the end of
			// one pass are read by the next reader.
			stock.performItemClick(stock.getChildAt(0), 0, stock.getItemIdAtPosition(0));
			waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			WebView web = (WebView) next(UNewsReader.class).findViewById(R.id.webview);
			// The defaults, true false true, become false true false once the three boxes are
			// tapped.
			assertEquals(shown, web.getSettings().getLoadsImagesAutomatically() + " "
					+ web.getSettings().getBuiltInZoomControls() + " " + web.getKeepScreenOn());
			tap("bwr_loadpic", "bwr_showbtn", "bwr_keepon");
			shown = "false true false";
		}
	}
}
