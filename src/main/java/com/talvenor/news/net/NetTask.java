/*
 * AsyncTask that shows a ProgressDialog while it works, with the action chosen by params[0].
 * "refresh" issues a GET to params[2], routed through NetTest's proxy when NetTest.isDirect is
 * false, so NetTest.hasNet should run first. "openitems" marks MyItems row params[1] as read,
 * reads its item_link and starts UNewsReader with it as "item_url". doInBackground returns null on
 * success or a fixed message on a caught exception, and onPostExecute uses that result before
 * dismissing.
 */
package com.talvenor.news.net;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.talvenor.news.UNewsReader;
import com.talvenor.news.store.DBColumns;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

public final class NetTask extends AsyncTask<String, Integer, String> {
	private Context context;
	private ProgressDialog mpDialog;
	/**
	 * Locale.US keeps day and month names in English whatever the device locale is.
	 */
	protected static final SimpleDateFormat RFC822_DATE_FORMAT = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
	public NetTask(Context con) {
		context = con;
	}

	@Override
	protected String doInBackground(String... params) {
		InputStream iis = null;
		try {
			HttpClient client = new DefaultHttpClient();

			if (!NetTest.isDirect) {

				HttpHost proxy = new HttpHost(NetTest.proxyIP,
						NetTest.proxyPort);
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
						proxy);
			}
			if (params[0].equals("refresh")) {
				HttpGet request = new HttpGet(params[2]);
				client.execute(request).getEntity();
				new InputSource(iis);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returning here skips the "openitems" branch entirely.
			return "\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd";
		}
		if (params[0].equals("openitems")) {

			ContentValues values = new ContentValues();
			values.put("read_tag", 1);
			Uri uri = ContentUris.withAppendedId(DBColumns.MyItems.CONTENT_URI,
					Long.valueOf(params[1]));
			ContentResolver mcr = context.getContentResolver();
			mcr.update(uri, values, null, null);
			Cursor cs = mcr.query(uri, new String[] { "item_link" }, null, null,
					null);
			cs.moveToFirst();
			String url = cs.getString(cs.getColumnIndex("item_link"));
			cs.close();
			Intent mIntent = new Intent(context, UNewsReader.class);
			mIntent.putExtra("item_url", url);
			context.startActivity(mIntent);
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			mpDialog.dismiss();
		} else {
			mpDialog.setTitle(result);
			mpDialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The dialog is created here, on the UI thread, and onPostExecute dismisses it.
		mpDialog = new ProgressDialog(context);
		mpDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values[0]);
	}
}
