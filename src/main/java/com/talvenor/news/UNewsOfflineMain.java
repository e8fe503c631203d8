/*
 * Lists each site saved for offline reading as a grid tile with its name and cached logo, and
 * opens that site's stored articles in UNewsStock when a tile is tapped. The grid reads a managed
 * cursor over the offline-site table through the content provider, and the adapter and the click
 * listener both read its columns by position. The single options item deletes every offline row
 * and file, then requeries that same cursor so the grid empties and its empty view appears. The
 * two title-bar buttons go to the online main screen or to the collection.
 */
package com.talvenor.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvenor.news.data.OfflineItems;
import com.talvenor.news.store.DBColumns;
import com.mobclick.android.MobclickAgent;

/**
 * 离线主界面：已下载的站点
 * 
 * The grid of the sites saved for offline reading (offsite).
 */
public class UNewsOfflineMain extends Activity {

	private GridView gridView;
	private Cursor cursor;

	/**
	 * One listener serves both title-bar buttons and dispatches on the clicked view's id; the
	 * button with id offline is labelled as the way back online.
	 */
	private View.OnClickListener l_btn = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.offline) {
				startActivity(new Intent(UNewsOfflineMain.this, UNewsMain.class));
			}
			if (v.getId() == R.id.collection) {
				startActivity(new Intent(UNewsOfflineMain.this, UNewsCollection.class));
			}
		}
	};

	private AdapterView.OnItemClickListener l_gridview = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			// A CursorAdapter's item is its cursor moved to the tapped row, so columns 1 and 2 are
			// that site's id and name, in the order of the projection in onCreate.
			Cursor c = (Cursor) av.getItemAtPosition(pos);
			Intent intent = new Intent(UNewsOfflineMain.this, UNewsStock.class);
			intent.putExtra(Constants.INTENT_OBJECT_ITEMS, new OfflineItems(c.getInt(1), c.getString(2)));
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offline);
		((TextView) findViewById(R.id.main_title)).setText(R.string.app_name);
		Button online = (Button) findViewById(R.id.offline);
		online.setText(R.string.bar_online);
		online.setOnClickListener(l_btn);
		Button gocollection = (Button) findViewById(R.id.collection);
		gocollection.setText(R.string.bar_collection);
		gocollection.setOnClickListener(l_btn);

		gridView = (GridView) findViewById(R.id.grid_offline);
		LinearLayout empty = (LinearLayout) findViewById(android.R.id.empty);
		((TextView) empty.findViewById(R.id.empty_text)).setText(R.string.empty_offline);
		// The grid shows this view whenever the adapter has no rows, for example right after the
		// delete-all menu item.
		gridView.setEmptyView(empty);
		// indices: 0 _id, 1 site_id, 2 site_name
		cursor = getContentResolver().query(DBColumns.OfflineSite.CONTENT_URI,
				new String[] { "_id", "site_id", "site_name" }, null, null, null);
		// A managed cursor follows the activity's lifecycle, so the grid is current again when the
		// user returns from another screen.
		startManagingCursor(cursor);
		gridView.setAdapter(new SitesAdapter(this, cursor));
		gridView.setOnItemClickListener(l_gridview);
	}

	public class SitesAdapter extends CursorAdapter {

		public SitesAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.grid_item_offline, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((TextView) view.findViewById(R.id.offline_txt)).setText(cursor.getString(2));
			ImageView logo = (ImageView) view.findViewById(R.id.grid_off_logo);
			// 站点图标缓存在 /sdcard/unews/sites/<site_id>.png
			Drawable pic = Drawable.createFromPath(Constants.SD_SITES + cursor.getInt(1) + ".png");
			if (pic == null) {
				logo.setImageResource(R.drawable.title_icon);
			} else {
				logo.setImageDrawable(pic);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only one item is ever added, so onOptionsItemSelected treats any selection as delete-all
		// without checking which item it was.
		menu.add(R.string.menu_delete).setIcon(R.drawable.menu_delete);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 删除全部离线站点
		DBUtils.deleteAllOffline(this);
		FileUtils.deleteAllOffline();
		// Requery rereads the table into the adapter's own cursor; it comes after both deletions
		// so the refreshed grid reflects them.
		cursor.requery();
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported to MobclickAgent in matching pairs.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
