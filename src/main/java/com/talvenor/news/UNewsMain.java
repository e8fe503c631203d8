/*
 * Shows the subscribed news sites as a grid of tiles, followed by an add-site tile and an exchange
 * tile, and lets the user open, download, stop or remove each site. On create, LoadSite runs
 * loadData on a background thread to read the sites with used_tag = 1. When it finishes, it moves
 * that list into the static site_list and sets a fresh AppsAdapter. DownloadService is bound in
 * onResume and unbound in onPause; once connected it gets tpCallback, whose progress updates post
 * message 10 to the handler, and the handler redraws the grid. Threads that fetch missing site
 * icons use the same message, and the positions of the two extra tiles are derived from
 * site_list.size().
 */
package com.talvenor.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvenor.news.data.Items;
import com.talvenor.news.data.OnlineItems;
import com.talvenor.news.download.DownloadService;
import com.talvenor.news.download.DownloadSiteTask;
import com.talvenor.news.download.RssOnlineLoader;
import com.talvenor.news.net.DialogAyncTask;
import com.talvenor.news.net.NetTest;
import com.talvenor.news.store.DBColumns;
import com.exchange.Controller.ExchangeDataRequestListener;
import com.exchange.Controller.ExchangeDataService;
import com.exchange.View.ExchangeViewManager;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

public class UNewsMain extends Activity {

	private static final String TAG = "unews main";
	private Context mContext;
	private TextView title;
	private ProgressBar pb;
	private Button gooffline;
	private Button gocollection;
	private GridView gridView;
	/**
	 * Shared by the adapter, the click listeners and the icon threads; tile position i shows
	 * site_list.get(i). LoadSite replaces the whole list, while deleteSite removes from it in
	 * place.
	 */
	public static Vector<Site> site_list;
	private boolean isEdit = false;
	private DownloadService downloadService;
	/**
	 * True only after bindService has returned true, so unbindService is called at most once for
	 * each successful bind.
	 */
	private boolean isBound = false;
	/** the sites loadData read, handed to the grid on the main thread */
	private Vector<Site> loaded;

	/**
	 * Until onServiceConnected runs, downloadService is null; getView checks for this before
	 * asking about tasks. Refreshing on connect makes progress bars appear for downloads that were
	 * already running.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		// 连接
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.i(TAG, "connected service");
			// 连接建立时，声明Service实例
			downloadService = ((DownloadService.DownloadBinder) service).getService();
			// 注册界面更新接口，在更新队列中或当前Task完成时可以通知到UI
			downloadService.registUpdateCallback(tpCallback);
			downloadService.cancelAllNotification();
			// 在连接上Service后就getRefresh
			getRefresh();
		}

		// 在Service异常时才会调用
		public void onServiceDisconnected(ComponentName className) {
			downloadService = null;
			Log.i(TAG, "disconnected service");
		}
	};
	private AdapterView.OnItemLongClickListener l_contextmenu = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
			// Only site tiles get the context menu. Every long press is consumed, so the tile is not
			// opened as well; the two extra tiles show nothing.
			if (pos < site_list.size()) {
				showContextMenu(pos);
				return true;
			} else {
				return true;
			}
		}
	};

	/**
	 * Both buttons need the SD card; when it is not ready, a warning is shown and no screen opens.
	 */
	private View.OnClickListener l_btn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!SystemUtils.isSDcardReady()) {
				ToastWarning.noSDCard(mContext);
			} else {
				if (v.getId() == R.id.offline) {
					Intent in = new Intent(UNewsMain.this, UNewsOfflineMain.class);
					startActivity(in);
				}
				if (v.getId() == R.id.collection) {
					Intent in = new Intent(UNewsMain.this, UNewsCollection.class);
					startActivity(in);
				}
			}
		}
	};
	/**
	 * The position picks the action. For example, with 3 sites, positions 0 to 2 open sites, 3 is
	 * add-site and 4 is exchange.
	 */
	private AdapterView.OnItemClickListener l_gridview = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			if (!isEdit) {
				if (pos == getAddsitePosition()) {
					Intent in = new Intent(UNewsMain.this, UNewsSetSites.class);
					// Request code 2011 is matched in onActivityResult, together with result code
					// 1989, to reload the sites.
					startActivityForResult(in, 2011);
				}else if(pos==getExchangePosition()){
					MobclickAgent.onEvent(mContext, "exchange");
					ExchangeDataService.requestDataAsyn(mContext, new ExchangeDataRequestListener() {
						@Override
						public void dataReceived(int status) {
							if (status == 0) {
								Log.i("exchange", "failed to get request data");
							} else {
								new ExchangeViewManager().addView(mContext, 7);
							}
						}

					});
				}else {
					Site site = site_list.get(pos);
					// 判断site的更新是否在Constants.TIME_STAMP时间以内
					if (SystemClock.uptimeMillis() - site.time_stamp < Constants.TIME_STAMP) {
						openSite(site);
					} else {
						if (NetTest.hasNet(UNewsMain.this)) {
							// The stamp is set before the task starts, so a second tap within the
							// window opens the site directly even if this download has not
							// finished or has failed.
							site.time_stamp = SystemClock.uptimeMillis();
							OpenSiteTask nt = new OpenSiteTask(mContext, site);
							nt.execute();
						} else {
							Toast.makeText(UNewsMain.this, R.string.toast_network, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};
	/**
	 * Message 10 means redraw the grid. Background threads send it so that notifyDataSetChanged
	 * runs on the main thread, where this handler was created.
	 */
	private Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				getRefresh();
				Log.i(TAG, "refresh");
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 功能：隐藏应用程序窗口顶部的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		mContext = this;
		// Starting empty means the grid has only the two extra tiles until LoadSite finishes, and
		// loadData has no Site objects to reuse.
		site_list = new Vector<Site>();
		findViews();
		// Loading does not wait for the service; binding happens later, in onResume.
		new LoadSite().execute();
		// 检测是否闪退错误
		MobclickAgent.onError(this);
		// 检测是否需要更新
		MobclickAgent.update(this);
		ExchangeDataService.requestDataAsyn(this, new ExchangeDataRequestListener() {

			@Override
			public void dataReceived(int status) {
				if (status == 0)
					Log.i("exchange", "failed to get request data");
			}

		});
	}

	public void findViews() {
		title = (TextView) findViewById(R.id.main_title);
		title.setText(R.string.app_name);
		pb = (ProgressBar) findViewById(R.id.short_progress);
		gooffline = (Button) findViewById(R.id.offline);
		gooffline.setText(R.string.bar_offline);
		gocollection = (Button) findViewById(R.id.collection);
		gocollection.setText(R.string.bar_collection);
		gooffline.setOnClickListener(l_btn);
		gooffline.setVisibility(View.VISIBLE);
		gocollection.setOnClickListener(l_btn);
		gocollection.setVisibility(View.VISIBLE);
		gridView = (GridView) findViewById(R.id.grid);
		gridView.setOnItemClickListener(l_gridview);
		gridView.setOnItemLongClickListener(l_contextmenu);
	}

	public void checkMemoryStatus() {

	}

	/**
	 * Same as doBindService, but the start intent carries the "check" extra with
	 * Constants.CHECK_TASK.
	 */
	public void testHistoryTask() {
		if (!isBound) {
			Intent intent = new Intent(this, DownloadService.class);
			intent.putExtra("check", Constants.CHECK_TASK);
			startService(intent);
			if (bindService(intent, this.mConnection, Context.BIND_AUTO_CREATE)) {
				Log.v(TAG, "succeeding in binding service");
				isBound = true;
			}
			Log.i(TAG, "in bind service");
		}

	}

	/**
	 * Starting the service before binding keeps it alive after onPause unbinds, so queued
	 * downloads can continue.
	 */
	public void doBindService() {
		if (!isBound) {
			Intent intent = new Intent(this, DownloadService.class);
			startService(intent);
			if (bindService(intent, this.mConnection, Context.BIND_AUTO_CREATE)) {
				Log.v(TAG, "succeeding in binding service");
				isBound = true;
			}
			Log.i(TAG, "in bind service");
		}
	}

	public void doUnbindService() {
		if (isBound) {
			unbindService(mConnection);
			isBound = false;
			Log.i(TAG, "unbing service");
		}
	}

	/**
	 * The menu set depends on whether the site has a task when the menu opens. Item 0 deletes;
	 * item 1 stops or starts a download, based on the hasTask value captured then.
	 */
	public void showContextMenu(final int position) {
		int menu = R.array.imenu_idle;
		final boolean hasTask = downloadService.hasTask(site_list.get(position).id);
		if (hasTask)
			menu = R.array.imenu_busy;

		new AlertDialog.Builder(this).setTitle(R.string.dialog_title).setIcon(R.drawable.title_icon)
				.setItems(menu, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							deleteSite(position);
							break;
						case 1:
							if (hasTask) {
								stopDownloadSite(position);
							} else {
								downloadSite(position);
							}
							break;
						}
					}
				}).show();
	}

	public void deleteSite(int position) {
		ContentResolver mcr = getContentResolver();
		ContentValues values = new ContentValues();
		values.put("used_tag", 0);
		// The row is not deleted: used_tag is set to 0, so the used_tag = 1 query in loadData
		// leaves it out. The same expression removes the site from site_list and supplies its id
		// to the selection.
		mcr.update(DBColumns.MySite.CONTENT_URI, values, "site_id=" + (site_list.remove(position)).id, null);
		hander.sendEmptyMessage(10);
	}

	/**
	 * Checks the SD card first, then the network, and registers the callback again before queueing
	 * the download.
	 */
	public void downloadSite(int position) {
		if (!SystemUtils.isSDcardReady()) {
			ToastWarning.noSDCard(mContext);
		} else if (NetTest.hasNet(this)) {
			Site site = site_list.get(position);
			downloadService.registUpdateCallback(tpCallback);
			DownloadSiteTask downloadSiteTask = new DownloadSiteTask(mContext, site);
			downloadService.addToQueue(downloadSiteTask);
		} else {
			ToastWarning.noNetwork(mContext);
		}
	}

	public void stopDownloadSite(int position) {
		downloadService.stopDownload(site_list.get(position).id);
	}

	/**
	 * progressUpdated only posts message 10, so the views are changed later on the main thread.
	 */
	private DownloadService.TaskProgressCallback tpCallback = new DownloadService.TaskProgressCallback() {

		@Override
		public void serviceOver() {
		}

		@Override
		public void progressUpdated() {
			hander.sendEmptyMessage(10);
		}

		@Override
		public void taskFail() {
			ToastWarning.dowloadFail(mContext);
		}
	};

	/**
	 * Downloads one site logo to Constants.SD_SITES + id + ".png", decodes it into site.pic and
	 * requests a grid refresh. It does nothing when the SD card is not ready.
	 */
	class LoadImage extends Thread {
		private String url;
		private Site site;

		public LoadImage(Site s, String murl) {
			url = murl;
			site = s;
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			if (SystemUtils.isSDcardReady()) {
				File file = new File(Constants.SD_SITES);
				File img_file = new File(Constants.SD_SITES + site.id + ".png");
				if (!file.exists())
					file.mkdirs();
				InputStream in = null;
				FileOutputStream fos = null;
				try {
					URL imgurl = new URL(url);
					in = imgurl.openStream();
					// Copies the stream in 128-byte chunks until read returns -1.
					byte buf[] = new byte[128];
					int ch = -1;
					if (!img_file.exists())
						img_file.createNewFile();
					fos = new FileOutputStream(img_file);
					while ((ch = in.read(buf)) != -1) {
						fos.write(buf, 0, ch);
					}
					fos.flush();
					fos.close();
					// site is the same object that is held in the list, so the refresh that
					// follows shows the new icon on that site's tile.
					site.pic = Drawable.createFromPath(img_file.getAbsolutePath());
					hander.sendEmptyMessage(10);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					Log.i("offline download", "create file fail");
					e.printStackTrace();
				} finally {
					// Runs whether or not the copy worked, so the streams are closed after an
					// exception too.
					FileUtils.close(fos);
					FileUtils.close(in);
				}
			}
		}
	}

	/**
	 * Holds a tile's child views in the view's tag, so a recycled tile does not look them up
	 * again.
	 */
	public class MHolder {
		public LinearLayout ll;
		public ProgressBar grid_bar;
		public ImageView grid_image;
		public TextView grid_txt;
	}

	public class AppsAdapter extends BaseAdapter {
		private Context con;

		public AppsAdapter(Context context) {
			con = context;
		}

		@Override
		public final int getCount() {
			// Two extra tiles follow the sites: 4 sites give 6 tiles, at positions 0 to 3 for
			// sites, 4 for add-site and 5 for exchange.
			return site_list.size() + 2;
		}

		@Override
		public final Object getItem(int position) {
			return position;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			MHolder holder = null;

			if (convertView == null) {
				view = LayoutInflater.from(con).inflate(R.layout.grid_item, null);
				Log.i("getView", "convertView");
				holder = new MHolder();
				holder.ll = (LinearLayout) view.findViewById(R.id.grid_bg);
				holder.grid_bar = (ProgressBar) view.findViewById(R.id.grid_bar);
				holder.grid_image = (ImageView) view.findViewById(R.id.grid_image);
				holder.grid_txt = (TextView) view.findViewById(R.id.grid_text);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (MHolder) view.getTag();
			}
			// Both extra tiles reset the image, text and progress bar, because a recycled view may
			// have last shown a site.
			if (position == getExchangePosition()) {
				holder.grid_image.setImageResource(R.drawable.transparent_background);
				holder.ll.setBackgroundResource(R.drawable.exchange);
				holder.grid_txt.setText("");
				holder.grid_txt.setBackgroundResource(R.drawable.transparent_background);
				holder.grid_bar.setVisibility(View.INVISIBLE);
				return view;
			}
			if (position == getAddsitePosition()) {
				holder.grid_image.setImageResource(R.drawable.transparent_background);
				holder.ll.setBackgroundResource(R.drawable.tickadd);
				holder.grid_txt.setText("");
				holder.grid_txt.setBackgroundResource(R.drawable.transparent_background);
				holder.grid_bar.setVisibility(View.INVISIBLE);
			} else {
				Site site = site_list.get(position);
				if (site.pic == null)
					holder.grid_image.setImageResource(R.drawable.title_icon);
				else
					holder.grid_image.setImageDrawable(site.pic);
				holder.grid_txt.setText(site.name);
				holder.grid_txt.setBackgroundResource(R.drawable.tickgreen);
				holder.ll.setBackgroundResource(R.drawable.tickback);
				// A progress bar is shown only when the service is bound and has a task for this
				// site id.
				if (downloadService != null && downloadService.hasTask(site.id)) {
					DownloadSiteTask dst = downloadService.getTask(site.id);
					holder.grid_bar.setProgress(dst.getProgress());
					holder.grid_bar.setVisibility(View.VISIBLE);
				} else {
					holder.grid_bar.setVisibility(View.INVISIBLE);
				}
			}
			return view;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt every time it opens, so item 2 follows the current service status. A
		// status of 0 offers cancel; any other value offers download all.
		menu.clear();
		if (downloadService.getServiceStatus() == 0) {
			menu.add(0, 2, 0, R.string.menu_cancel).setIcon(R.drawable.menu_downloadoffline);
		} else {
			menu.add(0, 2, 0, R.string.menu_download_all).setIcon(R.drawable.menu_downloadoffline);
		}
		menu.add(0, 3, 0, R.string.menu_setting).setIcon(R.drawable.menu_settings);
		menu.add(0, 4, 0, R.string.menu_about).setIcon(R.drawable.ic_menu_info_details);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent in;
		// Ids 2, 3 and 4 match those added in onPrepareOptionsMenu. Item 2 repeats the status
		// test, so the action matches the label that was shown.
		switch (item.getItemId()) {
		case 2: {
			if (downloadService.getServiceStatus() == 0) {
				downloadService.stopAll();
			} else if (NetTest.hasNet(this)) {
				if (SystemUtils.isSDcardReady()) {
					downloadAll();
				} else {
					Toast.makeText(this, R.string.toast_sdcard, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.toast_network, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case 3: {
			in = new Intent(this, Preferrence.class);
			startActivity(in);
			break;
		}
		case 4:
			ToastWarning.showAbout(this);
			break;
		}
		return true;
	}

	/**
	 * Queues one task per site, in the list's order, after registering the callback for progress
	 * updates.
	 */
	public void downloadAll() {
		downloadService.registUpdateCallback(tpCallback);
		for (Site site : site_list) {
			DownloadSiteTask downloadSiteTask = new DownloadSiteTask(mContext, site);
			downloadService.addToQueue(downloadSiteTask);
		}
	}

	/**
	 * 在后台线程中从数据库加载已订阅的站点到loaded，缺少的站点图标由LoadImage下载
	 */
	@SuppressWarnings("static-access")
	public void loadData() {

		// Site objects already in site_list are reused by id, so their icons and time stamps
		// survive a reload; only new rows become new Site objects.
		ContentResolver mcr = getContentResolver();
		String[] colums = new String[] { "_id", "site_id", "site_name", "site_url",
				"site_logo", "site_encoding", "used_tag" };
		Cursor cursor = mcr.query(DBColumns.MySite.CONTENT_URI, colums, "used_tag = 1", null,
				null);
		// When the query returns null, loaded is left unchanged, and onPostExecute keeps the
		// previous list.
		if (cursor != null) {
			int count = cursor.getCount();
			HashMap<Integer, Site> temp = new HashMap<Integer, Site>();
			for (Site s : site_list) {
				temp.put(s.id, s);
			}
			Vector<Site> list = new Vector<Site>();
			if (count > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Indexes follow the colums array: 1 is site_id, 2 is site_name, 4 is
					// site_logo.
					int temp_id = cursor.getInt(1);
					if (temp.containsKey(temp_id)) {
						list.add(temp.get(temp_id));
						cursor.moveToNext();
						continue;
					}
					Site site = new Site(); // from cursor to site
					site.id = temp_id;
					site.name = cursor.getString(2);
					File file = new File(Constants.SD_SITES + site.id + ".png");
					if (file.exists()) {
						site.pic = Drawable.createFromPath(file.getAbsolutePath());
						// A file that cannot be decoded is deleted, so a later load that builds
						// this site anew downloads the logo again.
						if (site.pic == null)
							file.delete();
					} else {
						String location = cursor.getString(4);
						// The icon arrives later on its own thread; until then the tile shows
						// title_icon.
						LoadImage li = new LoadImage(site, location);
						li.start();
						Log.i(TAG, "logo url:" + location);
					}
					list.add(site);
					cursor.moveToNext();
				}
			}
			cursor.close();
			// Written on the background thread and read in onPostExecute on the main thread, which
			// then makes it the new site_list.
			loaded = list;
		}
	}

	/**
	 * Does nothing until LoadSite has set the first adapter.
	 */
	public void getRefresh() {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter != null)
			((BaseAdapter) adapter).notifyDataSetChanged();

	}

	/**
	 * Runs loadData off the main thread and shows the short progress bar until it finishes or is
	 * cancelled.
	 */
	private class LoadSite extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {

			loadData();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			pb.setVisibility(View.INVISIBLE);
			// A new adapter is set after every load. It reads the static site_list directly, which
			// takes the list that loadData has just built.
			if (loaded != null)
				site_list = loaded;
			gridView.setAdapter(new AppsAdapter(UNewsMain.this));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			pb.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 取消界面更新接口注册，释放内存，UI消失.如果下载全结束了，Activity就意味着退出了，stopService没问题。
		if (downloadService != null) {
			downloadService.unRegistUpdateCallback();
			if (downloadService.getServiceStatus() == 1) {
				Intent in = new Intent(UNewsMain.this, DownloadService.class);
				stopService(in);
			}
		}
		doUnbindService();
		// umeng分析处于页面状态
		MobclickAgent.onPause(this.mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		doBindService();
		// umeng分析处于页面状态
		MobclickAgent.onResume(this.mContext);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Sites are reloaded only when the set-sites screen returns result code 1989; other
		// results keep the current grid.
		if (requestCode == 2011 && resultCode == 1989) {
			new LoadSite().execute();
			Log.i("onActivity Result!1", "ok");
		}
	}

	/**
	 * The add-site tile comes directly after the last site.
	 */
	private int getAddsitePosition() {
		return site_list.size();
	}
	
	/**
	 * The exchange tile comes after the add-site tile.
	 */
	private int getExchangePosition() {
		return site_list.size() + 1;
	}

	/**
	 * Fetches the newest items for one site on a background task, then opens the site.
	 */
	public final class OpenSiteTask extends DialogAyncTask {
		private Context context;
		private Site site;

		public OpenSiteTask(Context con, Site si) {
			super(con);
			this.context = con;
			site = si;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			super.doInBackground(params);
			// If there is no loader or the download fails, the task returns false. onPostExecute
			// still opens the site whatever the result.
			if (RssOnlineLoader.getInstance() == null) {
				Log.i(TAG, "loader is null ");
				return false;
			}
			// Download parameters come from the site itself, and the loader's boolean result
			// becomes the task's result.
			return RssOnlineLoader.getInstance().excuteNewItemsDownload(mContext, site.getDownloadParams(mContext));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			openSite(site);
		}

	}

	/**
	 * Hands the site id and name to UNewsStock as an OnlineItems extra under
	 * Constants.INTENT_OBJECT_ITEMS.
	 */
	public void openSite(Site site) {
		Intent intent = new Intent(mContext, UNewsStock.class);
		Items item = new OnlineItems(site.id, site.name);
		intent.putExtra(Constants.INTENT_OBJECT_ITEMS, item);
		mContext.startActivity(intent);
	}
}
