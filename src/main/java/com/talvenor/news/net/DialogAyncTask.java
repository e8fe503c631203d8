/*
 * AsyncTask that shows a loading dialog for its whole run. onPreExecute builds the dialog, either
 * from the loading_dialog layout stretched to fill the window or from a caller-supplied view.
 * doInBackground returns true at once. onPostExecute cancels the dialog, and onCancelled dismisses
 * it; both rely on onPreExecute having created it.
 */
package com.talvenor.news.net;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.talvenor.news.R;

public class DialogAyncTask extends AsyncTask<String, Integer, Boolean>{

	private Dialog loadingDialog;
	private Context mContext;
	private View loadingView;
	/**
	 * The supplied view replaces the default layout as the dialog's content.
	 */
	public DialogAyncTask(Context con,View v){
	  loadingView = v;
	  mContext = con;
	}

	public DialogAyncTask(Context con) {
		mContext = con;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return true;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		loadingDialog.dismiss();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		loadingDialog.cancel();
	}

	@Override
	protected void onPreExecute() {
		loadingDialog = new Dialog(mContext);
		if(loadingView == null){
		LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.loading_dialog, null);
		Window window = loadingDialog.getWindow();
		// The top byte of 0xffffff is zero, so this drawable is fully transparent rather than
		// white.
		window.setBackgroundDrawable(new ColorDrawable(0xffffff));
		window.setContentView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		loadingDialog.getWindow().setAttributes(lp);
		}else{
		 loadingDialog.setContentView(loadingView);	
		}
		// The dialog was just created, so the check passes and show() runs.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		super.onPreExecute();
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
