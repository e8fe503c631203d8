/*
 * Tests of the article reader and of favourites, run through the real screens under Robolectric.
 * stock() serves a local feed and its pages, adds the site with the online "set" command, starts
 * the main grid and taps the site's tile. read() then taps a row in any list screen and builds the
 * reader from the intent that tap starts. Favourites are checked in two places: the Collection
 * table's titles through favourites(), and the page files in the SD card's collection folder
 * through saved(). The reader writes favourite changes only when it is destroyed, so each test
 * pauses, stops and destroys it before inspecting either store.
 */
package com.talvenor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talvenor.news.store.DBColumns;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ReaderTest extends NewsTestCase {

	/**
	 * DATE is one fixed RSS pubDate shared by every item; D is the fourth item's title, with
	 * brackets, and its link points at Alpha's page.
	 */
	private static final String DATE = "Thu, 17 Feb 2011 11:27:50 GMT", D = "Delta [4]";
	/**
	 * Set by stock() so that tests can later press the main screen's favourites button.
	 */
	private UNewsMain main;

	/** The main grid with a local site (Alpha, Beta, Delta [4] with pages; Gamma's page missing), its tile tapped. */
	private UNewsStock stock() throws Exception {
		// Only Alpha and Beta get pages; Gamma's address is never served, which
		// pageThatCouldNotBeFetchedShowsEmptyPage relies on.
		for (String t : new String[] { "Alpha", "Beta" }) {
			serve("/" + t, "text/html", ("<html><body><p>" + t + " page</p></body></html>").getBytes("UTF-8"));
		}
		// serve returns the feed's full address, which becomes the site's url.
		String feed = serve("/rss", "application/rss+xml", rss("UTF-8", new String[] { "Alpha", url("/Alpha"), DATE },
				new String[] { "Beta", url("/Beta"), DATE }, new String[] { "Gamma", url("/Gamma"), DATE },
				new String[] { D, url("/Alpha"), DATE }));
		// The site gets id 100 and used set to 1, so startMain shows it as a tile.
		onlineCommand("set", "{\"sid\":\"100\",\"name\":\"Local\",\"url\":\"" + feed + "\",\"used\":1}");
		main = startMain();
		// The tile is found by its name, so the test does not depend on how many other sites come
		// before it.
		int pos = tiles(main).indexOf("Local");
		GridView grid = (GridView) main.findViewById(R.id.grid);
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		// The tap starts the list screen asynchronously; started() waits for that intent, and
		// start() launches the screen from it.
		return start(UNewsStock.class, started());
	}

	/**
	 * Polls until some activity start is recorded and takes it off the queue; the one-slot array
	 * lets the lambda hand the intent back.
	 */
	private Intent started() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Taps the row with this title in a list screen and starts the reader it opens. */
	private ActivityController<UNewsReader> read(Activity screen, String title) throws Exception {
		// idle() lets the adapter lay out its rows before they are searched.
		ListView list = (ListView) screen.findViewById(R.id.list);
		idle();
		// Only rows already laid out as children are searched, so a title further down fails with
		// "no row".
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.list_txt)).getText().toString().equals(title)) {
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				Intent intent = started();
				assertEquals(UNewsReader.class.getName(), intent.getComponent().getClassName());
				// setup() takes the reader through create, start and resume, so its views are
				// ready to inspect.
				return Robolectric.buildActivity(UNewsReader.class, intent).setup();
			}
		}
		fail("no row " + title);
		// fail throws, so this return is never reached; Java still requires one on this path.
		return null;
	}

	/** Taps the favourite button; returns the toast shown. */
	private static String tap(ActivityController<UNewsReader> r) {
		// Returns the latest toast, so a tap that shows none would return an earlier one.
		r.get().findViewById(R.id.collection).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static int icon(ActivityController<UNewsReader> r) {
		// Resource id of the button's drawable: shoucang when the article is not a favourite,
		// shoucang_on when it is.
		return shadowOf(((ImageButton) r.get().findViewById(R.id.collection)).getDrawable()).getCreatedFromResId();
	}

	private static WebView web(ActivityController<UNewsReader> r) {
		return (WebView) r.get().findViewById(R.id.webview);
	}

	private static String title(ActivityController<UNewsReader> r) {
		return ((TextView) r.get().findViewById(R.id.main_title)).getText().toString();
	}

	/**
	 * Closing the reader right after the tap is what stores the row and the file that later
	 * assertions count.
	 */
	private void favourite(UNewsStock stock, String title) throws Exception {
		ActivityController<UNewsReader> r = read(stock, title);
		assertEquals(app.getString(R.string.toast_clt_suc), tap(r));
		r.pause().stop().destroy();
	}

	private List<String> favourites() {
		// Ordered by _id, so titles come back in the order they were favourited.
		Cursor c = app.getContentResolver().query(DBColumns.Collection.CONTENT_URI, new String[] { "item_title" },
				null, null, "_id");
		List<String> titles = new ArrayList<String>();
		while (c.moveToNext()) {
			titles.add(c.getString(0));
		}
		c.close();
		return titles;
	}

	private static File[] saved() {
		// The collection folder under the test's SD root, which holds one saved page per
		// favourite.
		return new File(SD, "collection").listFiles();
	}

	private static String text(String path) throws Exception {
		// Pages are read back as UTF-8, the encoding they were served in.
		return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
	}

	@Test
	public void articleOpenedFromTheListShowsItsSavedPage() throws Exception {
		ActivityController<UNewsReader> r = read(stock(), "Alpha");
		assertEquals("Alpha", title(r));
		// The reader loads a copy saved under the app's files directory; dropping the scheme gives
		// the local path that is read here and checked for deletion below.
		String url = shadowOf(web(r)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:///data/data/com.talvenor.news/files/"));
		String file = url.substring("file://".length());
		assertTrue(text(file).contains("Alpha page"));
		assertEquals(R.drawable.shoucang, icon(r));
		// closing drops the cached page
		r.pause().stop().destroy();
		assertFalse(new File(file).exists());
	}

	@Test
	public void twoFavouritesOfOneFeedEachOpenTheirOwnPage() throws Exception {
		UNewsStock stock = stock();
		favourite(stock, "Alpha");
		favourite(stock, "Beta");
		main.findViewById(R.id.collection).performClick();
		UNewsCollection collection = start(UNewsCollection.class, started());
		for (String t : new String[] { "Alpha", "Beta" }) {
			ActivityController<UNewsReader> r = read(collection, t);
			assertEquals(t, title(r));
			assertEquals(R.drawable.shoucang_on, icon(r));
			String url = shadowOf(web(r)).getLastLoadedUrl();
			// Favourites load through the htmlfileprovider content address; the part after its
			// authority is read directly as a file path.
			assertTrue(url, url.startsWith("content://com.android.htmlfileprovider/sdcard/unews/collection/"));
			assertTrue(text(url.substring("content://com.android.htmlfileprovider".length())).contains(t + " page"));
			r.pause().stop().destroy();
		}
		assertEquals(Arrays.asList("Alpha", "Beta"), favourites());
		assertEquals(2, saved().length);
	}

	@Test
	public void unfavouritingRemovesTheRowAndFileWhenTheReaderCloses() throws Exception {
		UNewsStock stock = stock();
		favourite(stock, "Alpha");
		favourite(stock, "Beta");
		ActivityController<UNewsReader> r = read(stock, "Alpha");
		assertEquals(R.drawable.shoucang_on, icon(r));
		// Unfavouriting flips the icon at once, but the row stays until the reader closes.
		assertEquals(app.getString(R.string.toast_cancel), tap(r));
		assertEquals(R.drawable.shoucang, icon(r));
		assertEquals(2, favourites().size());
		r.pause().stop().destroy();
		assertEquals(Arrays.asList("Beta"), favourites());
		assertEquals(1, saved().length);
		assertTrue(text(saved()[0].getPath()).contains("Beta page"));
	}

	@Test
	public void favouritingWithoutSdCardFailsAndAddsNothing() throws Exception {
		ActivityController<UNewsReader> r = read(stock(), "Alpha");
		// Storage is removed only after the reader opened, so only the favourite save meets the
		// missing card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(app.getString(R.string.toast_clt_fail), tap(r));
		assertEquals(R.drawable.shoucang, icon(r));
		r.pause().stop().destroy();
		assertEquals(0, favourites().size());
		assertEquals(0, saved().length);
	}

	@Test
	public void pageThatCouldNotBeFetchedShowsEmptyPage() throws Exception {
		ActivityController<UNewsReader> r = read(stock(), "Gamma");
		assertEquals("Gamma", title(r));
		// getLastLoadData holds the HTML string passed to loadData, here the empty-page text.
		assertEquals(app.getString(R.string.empty_page), shadowOf(web(r)).getLastLoadData().data);
	}

	@Test
	public void fileNamesNeverRepeat() {
		Set<String> names = new HashSet<String>();
		// 1000 calls in quick succession must give 1000 distinct names.
		for (int i = 0; i < 1000; i++) {
			names.add(FileUtils.makeFileName());
		}
		assertEquals(1000, names.size());
	}

	@Test
	public void favouriteFollowsTheLastTapWhenTheReaderCloses() throws Exception {
		UNewsStock stock = stock();
		favourite(stock, D);
		// off then on again, found by its title with brackets: kept once, not stored twice
		ActivityController<UNewsReader> r = read(stock, D);
		// Off then on: the net state is favourited, so closing leaves one row and one file.
		assertEquals(app.getString(R.string.toast_cancel), tap(r));
		assertEquals(app.getString(R.string.toast_clt_suc), tap(r));
		r.pause().stop().destroy();
		assertEquals(Arrays.asList(D), favourites());
		assertEquals(1, saved().length);
		// left off in a reader opened from the favourites screen
		main.findViewById(R.id.collection).performClick();
		// The same title opened from the favourites screen this time.
		r = read(start(UNewsCollection.class, started()), D);
		assertEquals(app.getString(R.string.toast_cancel), tap(r));
		r.pause().stop().destroy();
		assertEquals(0, favourites().size());
		assertEquals(0, saved().length);
	}

	@Test
	public void deleteAllFromTheFavouritesMenuEmptiesTheListAndTheFolder() throws Exception {
		UNewsStock stock = stock();
		favourite(stock, "Alpha");
		favourite(stock, "Beta");
		main.findViewById(R.id.collection).performClick();
		UNewsCollection collection = start(UNewsCollection.class, started());
		ListView list = (ListView) collection.findViewById(R.id.list);
		assertEquals(2, list.getCount());
		Menu menu = new RoboMenu(collection);
		collection.onCreateOptionsMenu(menu);
		assertEquals(collection.getString(R.string.menu_delete), menu.getItem(0).getTitle());
		// Deletion runs as a task behind a progress dialog, so the list is checked only after the
		// dialog has closed.
		collection.onOptionsItemSelected(menu.getItem(0));
		// the task's dialog closes when the deletion has ended
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertEquals(0, list.getCount());
		// No children left shows the rows are gone from the view and not only from the adapter's
		// count.
		assertEquals(0, list.getChildCount());
		View empty = collection.findViewById(android.R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(collection.getString(R.string.empty_collection),
				((TextView) empty.findViewById(R.id.empty_text)).getText().toString());
		assertEquals(0, favourites().size());
		assertEquals(0, saved().length);
	}
}
