/*
 * Robolectric tests of the first start: copying the sites catalogue to databases/sites.db,
 * applying the online "set" and "delete" commands to the MySite table and the main grid, and
 * opening the offline screen when there is no network. rows counts MySite rows for one site_id,
 * which tells a "set" that changes a catalogue site apart from one that adds a row.
 */
package com.talvenor.news;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.mobclick.android.MobclickAgent;
import com.talvenor.news.store.DBColumns;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class StartTest extends NewsTestCase {

	private int rows(String siteId) {
		Cursor c = app.getContentResolver().query(DBColumns.MySite.CONTENT_URI, null, "site_id = ?",
				new String[] { siteId }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void startCopiesTheCatalogueAndAppliesOnlineCommands() throws Exception {
		onlineCommand("set", "{\"sid\":\"100\",\"name\":\"Local News\",\"url\":\"" + url("/rss") + "\",\"used\":1}");
		onlineCommand("delete", "{\"sid\":\"2\"}");
		UNewsMain main = startMain();
		assertEquals(true, new File(DATA, "databases/sites.db").exists());
		assertEquals(Arrays.asList("BBC News", "Slashdot", "BBC Sport", "Local News"), tiles(main));
		// Site 2's row is gone, and it has no tile in the grid.
		assertEquals(0, rows("2"));
		// each command runs once
		assertEquals("", MobclickAgent.getConfigParams(app, "set"));
		assertEquals("", MobclickAgent.getConfigParams(app, "delete"));

		// a "set" for a catalogue site changes its row, adding none
		onlineCommand("set", "{\"sid\":\"4\",\"name\":\"Ars\",\"used\":1}");
		main = startMain();
		// Site 4 still has one row, and its tile Ars now sits between Slashdot and BBC Sport.
		assertEquals(1, rows("4"));
		assertEquals(Arrays.asList("BBC News", "Slashdot", "Ars", "BBC Sport", "Local News"), tiles(main));
	}

	@Test
	public void startWithoutNetworkOpensTheOfflineScreen() throws Exception {
		// With no network, the start opens the offline main screen instead.
		setNetwork(-1);
		assertEquals(UNewsOfflineMain.class.getName(), startApp().getComponent().getClassName());
	}
}
