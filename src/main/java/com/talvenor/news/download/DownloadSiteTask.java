/*
 * Wraps the offline download of one site. The constructor reads the site's URL and encoding, and
 * startDownload runs DownloadTask on a new thread. That thread drives the shared RssOfflineLoader
 * and reports ready, progress, finish or failure through the TaskCallback the service set. After
 * each run, whether it finished or failed, the site is added to the offline-site table if its
 * offline folder holds any entry and no row for it exists yet.
 */
package com.talvenor.news.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.PowerManager;
import android.util.Log;

import com.talvenor.news.Constants;
import com.talvenor.news.Site;
import com.talvenor.news.store.DBColumns;

import java.io.File;

public class DownloadSiteTask {

	private TaskCallback taskCallback;
	private static final String TAG = "DownloadTask";
	private Context mContext;

	public int mId;
	private String mName;
	/**
	 * Pending from construction, running once the thread starts, and finished after the run ends
	 * either way; the service reads it to decide how to stop the task.
	 */
	public int status;
	public int progress;

	private String mUrl;
	private String mEncoding;

	public interface TaskCallback {
		public void taskReady(String name, int id);

		public void taskProgressUpdated(String mName, int id, int progress);

		public void taskFinished(int id);

		public void taskFailed(int id, int error_type);
	}

	public DownloadSiteTask(Context context, final Site site) {
		mContext = context;
		mId = site.id;
		mName = site.name;
		String[] params = site.getDownloadParams(mContext);
		// Index 1 of the download params is taken as the URL and index 2 as the encoding.
		mUrl = params[1];
		mEncoding = params[2];
		status = Download.STATUS_PENDDING;
	}

	// 初始化各个参数,需获得以下参数
	public void initTask(Context context, String url, int id, String encoding) {
		mUrl = url;
		mId = id;
		mEncoding = encoding;
	}

	public void startDownload() {
		Thread t = new Thread(new DownloadTask());
		t.start();
	}

	public void stopDownload() {
		Log.i(TAG, "stop download");
		// Cancellation goes to the shared loader instance, not to this task's own thread.
		RssOfflineLoader.getInstance().stopDownload();
	}

	public int getProgress() {
		return progress;
	}

	public void getStatus() {

	}

	public void setTaskCallback(TaskCallback callback) {
		this.taskCallback = callback;
	}

	private void saveSite() {
		ContentResolver mcr = mContext.getContentResolver();
		Cursor c = mcr.query(DBColumns.OfflineSite.CONTENT_URI, null, "site_id=" + mId, null, null);
		// Inserts a row only when none exists for this site id, so repeated runs keep a single row
		// with its first save time.
		if (c == null || !c.moveToFirst()) {
			ContentValues offValue = new ContentValues();
			offValue.put("site_id", mId);
			offValue.put("site_name", mName);
			offValue.put("site_time", System.currentTimeMillis());
			mcr.insert(DBColumns.OfflineSite.CONTENT_URI, offValue);
			Log.i("service", "offsite save ,clear\ufffd\ufffd" + mId);
		}
		if (c != null)
			c.close();
	}

	public void deleteSite() {
		ContentResolver mcr = mContext.getContentResolver();
		mcr.delete(DBColumns.OfflineSite.CONTENT_URI, "site_id=" + mId, null);
	}

	public void addNewOfflineSite() {
		File file = new File(Constants.SD_OFFLINE + mId);
		// Only a folder that exists and has at least one entry counts as downloaded content.
		if (file.isDirectory()) {
			if (file.list().length > 0) {
				saveSite();
			}
		}
	}

	public class DownloadTask implements Runnable {

		private RssFileLoader.FileCallback fileProgressCallback = new RssFileLoader.FileCallback() {

			@Override
			public void fileProgressChanged(int progress) {
				// Stores the latest percentage and forwards it with this task's name and id.
				DownloadSiteTask.this.progress = progress;
				DownloadSiteTask.this.taskCallback.taskProgressUpdated(mName, mId, DownloadSiteTask.this.progress);
			}
		};

		@Override
		public void run() {
			Log.i(TAG, "download thread start");
			// Runs at background priority and holds a partial wake lock so the CPU keeps working
			// while the screen is off; finally releases the lock even when the download throws.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			PowerManager.WakeLock wakeLock = null;
			try {
				wakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, TAG);
				wakeLock.acquire();
				status = Download.STATUS_RUNNING;
				// taskReady is reported before the loader starts, so the service marks itself busy
				// first.
				taskCallback.taskReady(mName, mId);
				RssOfflineLoader.getInstance().registerFileCallback(fileProgressCallback);
				RssOfflineLoader.getInstance().initAsycFileLoader(mContext);
				RssOfflineLoader.getInstance().excuteOfflineDownload(mUrl, mEncoding, mId);
				RssOfflineLoader.getInstance().removeFileCallback(fileProgressCallback);
				taskCallback.taskFinished(mId);
			} catch (Throwable ex) {
				Log.i(TAG, "download fail unknow");
				taskCallback.taskFailed(mId, Download.ERROR_UNKNOW);
				ex.printStackTrace();
			} finally {
				// Runs after either callback, so by the time status becomes finished the service
				// may already have started the next task.
				status = Download.STATUS_FINISHED;
				addNewOfflineSite();
				if (wakeLock != null) {
					wakeLock.release();
				}
			}
		}
	}

}
