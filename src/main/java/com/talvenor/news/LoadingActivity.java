/*
 * A fullscreen start-up screen that refreshes the analytics agent's online configuration and then
 * runs one background task. The task creates the storage folders, copies the bundled sites.db if
 * it is missing, and applies any "set" or "delete" site commands from the online configuration. It
 * then opens the offline main screen when there is no network and the SD card is ready, and the
 * online main screen otherwise. The activity finishes itself when the task ends, whatever the
 * outcome.
 */
package com.talvenor.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.talvenor.news.net.NetTest;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class LoadingActivity extends Activity {

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** 去掉系统自带通知栏 **/
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		context = this;
		// The "set" and "delete" parameters read later in applyOnlineSettings come from this
		// agent.
		MobclickAgent.updateOnlineConfig(context);
		LoadingTaskThread nt = new LoadingTaskThread(context);
		nt.execute();
	}
	
	final class LoadingTaskThread extends AsyncTask<String, Integer, String> {

		public LoadingTaskThread(Context con) {

		}

		@Override
		protected String doInBackground(String... params) {

			FileUtils.initFileDirectory();
			publishProgress(0);
			// When the copy fails, the task returns null and no main screen starts, yet
			// onPostExecute still finishes this activity.
			if (!copyDB()) {
				return null;
			} else {
				publishProgress(1);
				applyOnlineSettings();
				Intent in=null;
				// No network with no SD card still leads to the online main screen, because
				// offline articles live on the SD card.
				if (!NetTest.hasNet(LoadingActivity.this)&&SystemUtils.isSDcardReady()) {
					in=new Intent(LoadingActivity.this,UNewsOfflineMain.class);
					startActivity(in);
				}else {
					in=new Intent(LoadingActivity.this,UNewsMain.class);
					startActivity(in);
				}
				return "ok";
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			LoadingActivity.this.finish();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Finishing here keeps the start-up screen out of the back stack, so Back from the
			// main screen does not return to it.
			LoadingActivity.this.finish();
		}

	}

	/**
	 * The bundled sites.db is copied only when no file exists yet, so an existing database is
	 * never overwritten. An IOException removes the partial copy and returns false.
	 */
	public boolean copyDB() {
		// The path is fixed to this package's databases folder, and mkdir creates only that last
		// level.
		File df = new File("/data/data/com.talvenor.news/databases");
		if (!df.exists()) {
			df.mkdir();
		}
		File f = new File("/data/data/com.talvenor.news/databases/sites.db");
		if (f.exists()) {
			return true;
		} else {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = getResources().getAssets().open("sites.db");
				fos = new FileOutputStream(
						"/data/data/com.talvenor.news/databases/sites.db");
				byte[] buffer = new byte[128];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
				return true;
			} catch (IOException e) {
				// The partial file is deleted so the next launch finds no sites.db and retries the
				// copy, rather than treating a broken file as present.
				f.delete();
			} finally {
				FileUtils.close(fos);
				FileUtils.close(is);
			}
		}
		return false;
	}
	
	//根据线上设置直接更新站点信息
	public void applyOnlineSettings(){
		String jsonStr=MobclickAgent.getConfigParams(context, "set");
		if (!"".equals(jsonStr)) {
			try {
				JSONObject json=new JSONObject(jsonStr);
				DBUtils.addNewSite(context,json);
				// addNewSite catches its own exceptions, so this clear runs even when the upsert
				// itself failed. Only a JSON parse error here skips it.
				clearOnlineSettingPreferences(context, "set");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		jsonStr=MobclickAgent.getConfigParams(context, "delete");
		if (!"".equals(jsonStr)) {
			try {
				JSONObject json=new JSONObject(jsonStr);
				DBUtils.deleteSite(context, json.getString("sid"));
				clearOnlineSettingPreferences(context, "delete");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes an empty string under the key cmd in the agent's online-settings preferences for this
	 * package, which is the value applyOnlineSettings skips.
	 */
	private void clearOnlineSettingPreferences(Context context,String cmd){
		SharedPreferences preferences = getSharedPreferences("mobclick_agent_online_setting_"
				+ context.getPackageName(), Context.MODE_PRIVATE);
		preferences.edit().putString(cmd, "").commit();
	}

}
