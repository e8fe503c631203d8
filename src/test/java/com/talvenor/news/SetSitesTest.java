/*
 * Tests for the site chooser screen. chooser() taps the tile after the last site on the main grid,
 * takes the start-for-result request (code 2011) and launches the chooser from its intent with all
 * four categories open. tap() clicks a site row as a user would, and shown() renders the adapter
 * as one compact string. back() presses the title-bar button and hands the chooser's result to the
 * main screen, checking that the grid's site list changes only on the main thread.
 */
package com.talvenor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SetSitesTest extends NewsTestCase {

	/**
	 * Both fields are set by chooser() and read by back(), so back() only works after chooser() in
	 * the same test.
	 */
	private UNewsMain main;
	private IntentForResult asked;

	/** Taps the add-site tile of the main grid and opens the chooser it asks for. */
	private UNewsSetSites chooser() throws Exception {
		main = startMain();
		// The add tile sits right after the n site tiles, at index n.
		int n = tiles(main).size();
		GridView grid = (GridView) main.findViewById(R.id.grid);
		grid.performItemClick(grid.getChildAt(n), n, n);
		asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2011, asked.requestCode);
		UNewsSetSites s = start(UNewsSetSites.class, asked.intent);
		// All four groups are opened so that every child row has a flat position.
		for (int g = 0; g < 4; g++) {
			s.getExpandableListView().expandGroup(g);
		}
		idle();
		return s;
	}

	/** Taps the row of site c in category g as a user does. */
	private static void tap(UNewsSetSites s, int g, int c) {
		ExpandableListView list = s.getExpandableListView();
		// Converts category and site to a flat list position; setSelection scrolls it into view so
		// getChildAt can find it.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
		list.setSelection(flat);
		idle();
		// The child index is the flat position minus the first visible one.
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
		idle();
	}

	/** What the chooser shows: each category with its arrow (v open, > closed), then its sites, + if ticked. */
	private static String shown(UNewsSetSites s) {
		ExpandableListView list = s.getExpandableListView();
		ExpandableListAdapter a = list.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Views are built fresh from the adapter with no recycled view, so they show the data,
			// not what happens to be on screen; the arrow follows isGroupExpanded.
			View v = a.getGroupView(g, list.isGroupExpanded(g), null, list);
			int arrow = shadowOf(((ImageView) v.findViewById(R.id.exp_group_img)).getDrawable()).getCreatedFromResId();
			sb.append(((TextView) v.findViewById(R.id.exp_group_txt)).getText())
					.append(arrow == R.drawable.arrow_down ? "v" : arrow == R.drawable.arrow_right ? ">" : "?");
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				v = a.getChildView(g, c, false, null, list);
				sb.append(',').append(((TextView) v.findViewById(R.id.exp_child_txt)).getText())
						.append(((CheckBox) v.findViewById(R.id.exp_child_check)).isChecked() ? "+" : "");
			}
			sb.append(';');
		}
		return sb.toString();
	}

	/** The title bar's back button, then the result delivered to the main grid. */
	private List<String> back(UNewsSetSites s) throws Exception {
		s.findViewById(R.id.nxt).performClick();
		assertTrue(s.isFinishing());
		final GridView grid = (GridView) main.findViewById(R.id.grid);
		final Object old = grid.getAdapter();
		List<String> before = tiles(main), during = new ArrayList<String>();
		CountDownLatch loaded = new CountDownLatch(1);
		// The chooser's result code and intent are delivered to the main screen as
		// onActivityResult.
		shadowOf(main).receiveResult(asked.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// the list the grid draws from stays as it is until the new one is handed over on this thread
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			// Queued on AsyncTask's serial executor, so it runs after work the result has already
			// queued there; the names it reads must still be the old ones.
			for (Site site : UNewsMain.site_list) {
				during.add(site.name);
			}
			loaded.countDown();
		});
		assertTrue(loaded.await(30, TimeUnit.SECONDS));
		assertEquals(before, during);
		// The grid counts as updated once its adapter has been replaced.
		waitFor(() -> grid.getAdapter() != old);
		return tiles(main);
	}

	@Test
	public void chosenSitesMakeTheGrid() throws Exception {
		UNewsSetSites s = chooser();
		assertEquals(s.getString(R.string.site_add), ((TextView) s.findViewById(R.id.main_title)).getText().toString());
		assertEquals("Newsv,BBC News+,NPR News+;Technologyv,Slashdot+,Ars Technica;"
				+ "Sportsv,BBC Sport+,ESPN;Businessv,CNBC,NYT Business;", shown(s));
		// Ticks Ars Technica and ESPN and unticks NPR News; the grid then lists sites in category
		// order, not tap order.
		tap(s, 1, 1);
		tap(s, 2, 1);
		tap(s, 0, 1);
		assertEquals("Newsv,BBC News+,NPR News;Technologyv,Slashdot+,Ars Technica+;"
				+ "Sportsv,BBC Sport+,ESPN+;Businessv,CNBC,NYT Business;", shown(s));
		assertEquals(Arrays.asList("BBC News", "Slashdot", "Ars Technica", "BBC Sport", "ESPN"), back(s));
	}

	@Test
	public void noChangeLeavesTheGrid() throws Exception {
		UNewsSetSites s = chooser();
		// Before any tap the chooser reports RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
		// a second tap on the same row unticks it again
		tap(s, 3, 0);
		tap(s, 3, 0);
		s.getExpandableListView().collapseGroup(1);
		assertEquals("Newsv,BBC News+,NPR News+;Technology>,Slashdot+,Ars Technica;"
				+ "Sportsv,BBC Sport+,ESPN;Businessv,CNBC,NYT Business;", shown(s));
		// With no net change, and a collapsed group not counting as one, the grid keeps its four
		// sites.
		assertEquals(Arrays.asList("BBC News", "NPR News", "Slashdot", "BBC Sport"), back(s));
	}
}
