/*
 * Static helpers that show short toasts for a missing SD card, no network or a failed download,
 * plus an About dialog. Each is built from string resources with the caller's Context.
 */
package com.talvenor.news;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class ToastWarning {
	public static void noSDCard(Context context) {
		Toast.makeText(context, R.string.toast_sdcard, Toast.LENGTH_SHORT).show();
	}
	
	public static void noNetwork(Context context) {
		Toast.makeText(context, R.string.toast_network, Toast.LENGTH_SHORT).show();
	}
	
	public static void dowloadFail(Context context) {
		Toast.makeText(context, R.string.toast_down_fail, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The dialog has no buttons; the builder leaves it cancelable, so it is closed with back.
	 */
	public static void showAbout(Context context) {
		new AlertDialog.Builder(context)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.menu_about)
					.setMessage(R.string.message_about_us)
					.create()
					.show();
	}
}
