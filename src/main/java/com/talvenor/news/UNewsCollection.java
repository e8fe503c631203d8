/*
 * Lists saved favorite articles, newest first, and opens a tapped one in UNewsReader. onCreate
 * queries the collection provider with ITEM_PROJECTION and hands the cursor to ItemsAdapter, which
 * shows at most count rows. The options menu runs DeleteTask, which removes every favorite row and
 * its files off the UI thread behind a progress dialog. Pressing back while that task runs cancels
 * it. When key scrolling is enabled, the volume keys move the selection five rows at a time.
 */
package com.talvenor.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvenor.news.data.Article;
import com.talvenor.news.data.ArticleFavorite;
import com.talvenor.news.store.DBColumns;
import com.talvenor.news.store.SettingHelper;
import com.mobclick.android.MobclickAgent;

import java.io.File;

public class UNewsCollection extends Activity {

	private ListView list;

	private Context mContext;

	private TextView tv;

	private DeleteTask delete;

	/**
	 * Selection index used for volume-key scrolling. It starts at 0 and changes only in onKeyDown,
	 * not when the list is scrolled by touch.
	 */
	private int position;
	
	private int count = 20;

	private ImageButton back;

	private AdapterView.OnItemClickListener l_list = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			// Column indexes follow ITEM_PROJECTION: 1 is the title, 3 the url, 4 the file path
			// and 5 the site title. Reordering that array changes what is opened.
			Cursor cursor = ((CursorAdapter) av.getAdapter()).getCursor();

			openCollectionItem(id, cursor.getString(4), cursor.getString(1),
					cursor.getString(3), cursor.getString(5));
		}
	};

	/**
	 * ITEM_PROJECTION 方便于CursorAdapter调取数据 _id, item_title, item_time, item_url, item_filepath, site_title
	 */
	private final String[] ITEM_PROJECTION = new String[] { "_id",
			"item_title",
			"item_time",
			"item_url", "item_filepath",
			"site_title", };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stock);
		findViews();
		
		ContentResolver content = this.getContentResolver();
		// Sorting by _id DESC puts the newest favorite first, so with the row cap the newest 20
		// are shown.
		Cursor cursor = content.query(DBColumns.Collection.CONTENT_URI,
				ITEM_PROJECTION, null, null, "_id DESC");

		// The activity now requeries the cursor when it restarts and closes it when it is
		// destroyed.
		startManagingCursor(cursor);
		ItemsAdapter adapter = new ItemsAdapter(this, cursor);
		list.setAdapter(adapter);
		list.setOnItemClickListener(l_list);
		// mContext is assigned last and is read only by later callbacks such as item clicks and
		// key handling.
		mContext = this;
	}

	public void findViews() {
		list = (ListView) this.findViewById(R.id.list);

		tv = (TextView) findViewById(R.id.main_title);
		tv.setText(R.string.bar_collection);

		// The list shows this layout while the adapter has no rows, so its text is set to the
		// empty-collection message.
		LinearLayout tvb = (LinearLayout) findViewById(android.R.id.empty);
		/** it's necessary,or set nothing */
		TextView tv_empty = (TextView) tvb.findViewById(R.id.empty_text);
		tv_empty.setText(R.string.empty_collection);
		list.setEmptyView(tvb);

		// The title bar's R.id.nxt button is reused as a back button that finishes this screen.
		back = (ImageButton) this.findViewById(R.id.nxt);
		back.setVisibility(View.VISIBLE);
		back.setImageResource(R.drawable.back_btn);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 
	 * @param id
	 *            ，在列表中的按钮id
	 * @param filePath
	 *            ，文件路径
	 */
	public void openCollectionItem(long id, String filePath, String itemTitle,
			String itemUrl, String siteTitle) {
		final Intent it = new Intent(this, UNewsReader.class);
		// A missing card only raises a toast; the reader is still started.
		if (!SystemUtils.isSDcardReady()) {
			Toast.makeText(mContext, mContext.getString(R.string.toast_sdcard),
					Toast.LENGTH_SHORT).show();
		}
		Article mArticle = new ArticleFavorite(id, filePath, itemTitle, itemUrl, -1, siteTitle);
		it.putExtra(Constants.INTENT_OBJECT_ARTICLE, mArticle);
		startActivity(it);
	}

	public class ItemsAdapter extends CursorAdapter implements Filterable {

		public ItemsAdapter(Context context, Cursor cursor) {
			super(UNewsCollection.this, cursor);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView tv = (TextView) view.findViewById(R.id.list_txt);
			TextView tv_date = (TextView) view.findViewById(R.id.list_txt_small);
			// String.valueOf shows a null title as the text "null".
			String title = String.valueOf(cursor.getString(1));
			tv.setText(title);
			String date = cursor.getString(2);
			tv_date.setText(date);
		}

		@Override
		public String convertToString(Cursor cursor) {
			return cursor.getString(cursor
					.getColumnIndex("item_title"));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// CursorAdapter calls bindView after newView and again for recycled rows, so both must
			// set the same fields.
			RelativeLayout ll = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.list_item_colt, parent, false);
			TextView tv = (TextView) ll.findViewById(R.id.list_txt);
			TextView tv_date = (TextView) ll.findViewById(R.id.list_txt_small);
			String title = String.valueOf(cursor.getString(1));
			tv.setText(title);
			String date = cursor.getString(2);
			tv_date.setText(date);
			return ll;
		}

		@Override
		public Filter getFilter() {
			return null;
		}

		/** use a new count */
		public int getCount() {
			// Caps the reported size at count: 35 favorites show 20 rows, while 12 favorites show
			// all 12.
			return (super.getCount() > UNewsCollection.this.count) ? UNewsCollection.this.count
					: super.getCount();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.menu_delete).setIcon(R.drawable.menu_delete);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selected item starts a full delete; the menu holds only the delete item.
		delete = new DeleteTask();
		delete.execute();
		return true;
	}

	public void delete(long id) {
		ContentResolver mcr = getContentResolver();
		Uri uri = DBColumns.Collection.CONTENT_URI;
		// Removes the row with this id, then the saved page id.html and the files inside folder
		// id. The folder itself is kept.
		mcr.delete(uri, "_id = " + id, null);
		File file = new File(Constants.SD_COLLECTION + id + ".html");
		if (file.exists())
			file.delete();
		File folder = new File(Constants.SD_COLLECTION + id);
		if (folder.isDirectory()) {
			File[] subfile = folder.listFiles();
			int count = subfile.length;
			for (int i = 0; i < count; i++)
				subfile[i].delete();
		} else {
			return;
		}
	}

	public void deleteAll() {
		ContentResolver mcr = getContentResolver();
		Uri uri = DBColumns.Collection.CONTENT_URI;
		// A null selection deletes every row; FileUtils then clears the favorite files.
		mcr.delete(uri, null, null);

		FileUtils.deleteAllFavorite();
	}

	private class DeleteTask extends AsyncTask<Integer, Integer, Integer> {

		ProgressDialog pd;

		@Override
		protected Integer doInBackground(Integer... params) {
			deleteAll();
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			pd.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created on the UI thread before doInBackground starts. It is dismissed
			// in onPostExecute, or cancelled in onCancelled after back cancels the task.
			pd = new ProgressDialog(UNewsCollection.this);
			pd.show();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			pd.cancel();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (delete != null
					&& delete.getStatus() == AsyncTask.Status.RUNNING) {
				// cancel(true) interrupts the worker thread, then the default back handling runs.
				delete.cancel(true);
				return super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				&& SettingHelper.canKeyScroll(mContext)) {
			int count = this.list.getCount();
			// Moves down five rows, capped at the row count: with 20 rows, 17 becomes 20.
			// Returning true consumes the key.
			position = ((position + 5 >= count) ? count : position + 5);
			this.list.setSelection(position);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				&& SettingHelper.canKeyScroll(mContext)) {
			// Moves up five rows without going below 0, so 3 becomes 0.
			position = (position - 5 <= 0) ? 0 : position - 5;
			this.list.setSelection(position);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void noSDWarning() {
		Toast.makeText(mContext, getString(R.string.toast_sdcard),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported to MobclickAgent in the matching lifecycle callbacks.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
