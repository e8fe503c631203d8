package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics and online-settings SDK, which has no server here. Online
 * settings are read from the preferences file that the SDK keeps them in
 * (mobclick_agent_online_setting_<package>); the event, error, update, pause and resume calls do
 * nothing.
 */
public class MobclickAgent {

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences("mobclick_agent_online_setting_" + context.getPackageName(),
				Context.MODE_PRIVATE).getString(key, "");
	}

	// no server to ask for new settings
	public static void updateOnlineConfig(Context context) {
	}

	public static void onEvent(Context context, String event) {
	}

	public static void onEvent(Context context, String event, String label) {
	}

	public static void onError(Context context) {
	}

	public static void update(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
