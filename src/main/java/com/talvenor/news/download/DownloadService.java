/*
 * Keeps a queue of site downloads and starts a new one only when it is the sole entry or when an
 * earlier one reports it has ended. Progress goes either to a registered UI callback or to a
 * status-bar notification. addToQueue records each task by id in a map and a list. Each task
 * reports back through dtCallback, whose finish and fail handlers drop the task and start the next
 * one. The service stops itself once the list empties while no client is bound.
 */
package com.talvenor.news.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.talvenor.news.R;
import com.talvenor.news.UNewsMain;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadService extends Service {

	private static final String TAG = "DownloadService";
	/**
	 * True between onBind and onUnbind; the finish and fail handlers stop the service only while
	 * it is false.
	 */
	private boolean isBinded = false;
	/**
	 * Looks up tasks by site id, and lets addToQueue ignore a second task for an id already
	 * present.
	 */
	private HashMap<Integer, DownloadSiteTask> taskMap;
	/**
	 * Holds the same tasks in insertion order; the finish and fail handlers start its last entry
	 * next, so the most recently added waiting task runs before older ones.
	 */
	private ArrayList<DownloadSiteTask> taskQueue;

	private Context mContext;
	private NotificationManager nm;
	private TaskProgressCallback tpCallback;
	/**
	 * One notification object reused by updateNotification for every task; the task id chooses
	 * which notification slot it is posted under.
	 */
	private Notification notification;

	private String nstart;
	private String ndown;
	private String nparce;

	public static final int SERVICE_STATUS_BUSY = 0;
	public static final int SERVICE_STATUS_IDLE = 1;
	/**
	 * Static, so every instance reads the same value; it becomes BUSY when a task reports ready
	 * and IDLE when a task ends with the queue empty.
	 */
	public static int serviceStatus = SERVICE_STATUS_IDLE;

	public class DownloadBinder extends Binder {
		public DownloadService getService() {
			Log.i(TAG, "get service");
			return DownloadService.this;
		}
	}

	/**
	 * Registered by a UI through registUpdateCallback; while one is set, progress goes to it
	 * instead of the notification. Only progressUpdated is called in this class.
	 */
	public interface TaskProgressCallback {
		public void taskFail();

		public void progressUpdated();

		public void serviceOver();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		taskMap = new HashMap<Integer, DownloadSiteTask>();
		taskQueue = new ArrayList<DownloadSiteTask>();
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nstart = getString(R.string.notice_start);
		ndown = getString(R.string.notice_downloading);
		nparce = getString(R.string.notice_parcing);
	}

	public int getServiceStatus() {
		return serviceStatus;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "on bind");
		isBinded = true;
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		isBinded = false;
		return super.onUnbind(intent);
	}

	public void startDownloadTask(DownloadSiteTask t) {

	}

	public void initDownloadTask() {

	}

	public void cancelAllNotification() {
		if (nm != null)
			nm.cancelAll();
	}

	public boolean hasTask() {
		return taskMap.size() != 0;
	}

	public boolean hasTask(int id) {
		return taskMap.containsKey(id);
	}

	public DownloadSiteTask getTask(int id) {
		return taskMap.get(id);
	}

	public void addToQueue(final DownloadSiteTask dst) {
		if (!taskMap.containsKey(dst.mId)) {
			dst.setTaskCallback(dtCallback);
			Log.i(TAG, "add new task");
			synchronized (this) {
				taskMap.put(dst.mId, dst);
				taskQueue.add(dst);
				// Size 1 means nothing else was queued, so this task starts at once; otherwise it
				// stays pending until an earlier task's finish or fail handler starts it.
				if (taskQueue.size() == 1) {
					dst.startDownload();
					Log.i(TAG, "start to download");
				}
			}
		}
	}

	/*
	 * stop a pending or running task and remove it from the queue
	 */
	public void stopDownload(final int mId) {
		if (taskMap.containsKey(mId)) {
			DownloadSiteTask dst = taskMap.get(mId);
			synchronized (this) {
				// A pending task only needs dropping; a running one is first told to cancel. A
				// task already marked finished but still listed is left as is.
				if (dst.status == Download.STATUS_PENDDING) {
					taskMap.remove(mId);
					taskQueue.remove(dst);
					if (tpCallback != null)
						tpCallback.progressUpdated();
				} else if (dst.status == Download.STATUS_RUNNING) {
					dst.stopDownload();
					taskMap.remove(mId);
					taskQueue.remove(dst);
					if (tpCallback != null)
						tpCallback.progressUpdated();
				}
			}
		}
	}

	public void stopAll() {
		// Walks from the end because stopDownload removes entries from taskQueue; going backwards
		// keeps the indices still to visit valid.
		int i = taskQueue.size() - 1;
		for (; i >= 0; i--) {
			stopDownload(taskQueue.get(i).mId);
		}
	}

	public void deleteDownloadTask(DownloadSiteTask t) {

	}

	public void registUpdateCallback(TaskProgressCallback tpc) {
		tpCallback = tpc;
	}

	public void unRegistUpdateCallback() {
		tpCallback = null;
	}

	public void taskOver() {

	}

	private DownloadSiteTask.TaskCallback dtCallback = new DownloadSiteTask.TaskCallback() {

		@Override
		public void taskReady(String name, int id) {
			// With no UI callback, a fresh notification is created and shown at 0% with the
			// parsing suffix; a UI callback instead is just told to refresh.
			if (tpCallback == null) {
				notification = newNotification(mContext);
				nm.notify(id, notification);
				updateNotification(name, id, nparce, 0);
			} else {
				tpCallback.progressUpdated();
			}
			serviceStatus = SERVICE_STATUS_BUSY;
		}

		@Override
		public void taskProgressUpdated(String mName, int id, int progress) {
			if (tpCallback != null) {
				tpCallback.progressUpdated();
			} else {
				updateNotification(mName, id, ndown, progress);
			}
		}

		@Override
		public void taskFinished(int id) {
			DownloadSiteTask dst;
			synchronized (this) {
				// If stopDownload already dropped this id, remove returns null and removing null
				// from the list changes nothing, so the next queued task still starts.
				dst = taskMap.remove(id);
				taskQueue.remove(dst);
				Log.i(TAG, "finish task:" + id + " queueSite  " + taskQueue.size());
				// k is the index of the last queued task. Example: with queue [A, B, C], A
				// finishes and leaves [B, C], so k is 1 and C starts; an empty queue gives k = -1
				// and marks the service idle.
				int k = taskQueue.size() - 1;
				if (k >= 0) {
					dst = taskQueue.get(k);
					dst.startDownload();
				} else {
					serviceStatus = SERVICE_STATUS_IDLE;
				}
				// Stops only when nothing is left and no client is bound, since a bound client may
				// still use the service.
				if (k < 0 && isBinded == false) {
					stopSelf();
				}
			}
			if (tpCallback != null)
				tpCallback.progressUpdated();
			// Removes this task's notification, which was posted under the same id.
			nm.cancel(id);
		}

		@Override
		public void taskFailed(int id, int error_type) {
			DownloadSiteTask dst;
			synchronized (this) {
				// Mirrors taskFinished: the failed task is dropped and the last queued task
				// starts, so one failure does not stall the others.
				dst = taskMap.remove(id);
				taskQueue.remove(dst);
				Log.i(TAG, "fail task:" + id + " queueSite: " + taskQueue.size());
				int k = taskQueue.size() - 1;
				if (k >= 0) {
					dst = taskQueue.get(k);
					dst.startDownload();
				} else {
					serviceStatus = SERVICE_STATUS_IDLE;
				}
				if (k < 0 && isBinded == false) {
					stopSelf();
				}
			}
			nm.cancel(id);
			if (tpCallback != null) {
				tpCallback.progressUpdated();
			}
		}
	};

	/**
	 * Builds a notification whose custom layout holds a progress bar running from 0 to 100;
	 * tapping it brings UNewsMain to the front instead of starting a new copy.
	 */
	public Notification newNotification(Context ctx) {
		Notification notification = new Notification(R.drawable.icon, ctx.getString(R.string.notice_start),
				System.currentTimeMillis());
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notification);
		notification.contentView.setProgressBar(R.id.notice_progress, 100, 0, false);
		Intent notificationIntent = new Intent(this, UNewsMain.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 1989, notificationIntent, 0);
		notification.contentIntent = contentIntent;
		return notification;
	}

	public void updateNotification(String name, int id, String suffix, int progress) {
		// Creates the shared notification on first use, for example when a UI callback was set
		// during taskReady and removed later. Then it rewrites the name plus suffix, the percent
		// text and the bar: progress 40 shows 40% and a bar at 40 of 100.
		notification = notification == null ? newNotification(mContext) : notification;
		notification.contentView.setTextViewText(R.id.notice_text, name + suffix);
		notification.contentView.setTextViewText(R.id.notice_radio, progress + "%");
		notification.contentView.setProgressBar(R.id.notice_progress, 100, progress, false);
		nm.notify(id, notification);
	}

	private final IBinder binder = new DownloadBinder();
}
