/*
 * Reads boolean switches from the app's default shared preferences, each under its own key, with a
 * fixed fallback used when that key has never been saved. Each call looks the preferences up
 * again, so a changed setting is seen on the next call.
 */
package com.talvenor.news.store;

import android.content.Context;
import android.preference.PreferenceManager;

public final class SettingHelper {
	

	// load images
	public static boolean canLoadPic(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).
				getBoolean("bwr_loadpic", true);
	}
	
	public static boolean canShowBtn(Context ctx){
		return PreferenceManager.getDefaultSharedPreferences(ctx)
				.getBoolean("bwr_showbtn",false);
	}
	
	public static boolean canKeepScreenOn(Context ctx){
		return PreferenceManager.getDefaultSharedPreferences(ctx)
				.getBoolean("bwr_keepon",true);
	}
	
	public static boolean canKeyScroll(Context ctx){
		return PreferenceManager.getDefaultSharedPreferences(ctx)
				.getBoolean("ctr_scroll",false);
	}
	
	/**
	 * Falls back to true when "off_2g" is unset; like the other getters, it throws
	 * ClassCastException if the key holds a non-boolean value.
	 */
	public static boolean g2StopOffdonwload(Context ctx){
		return PreferenceManager.getDefaultSharedPreferences(ctx).
				getBoolean("off_2g", true);
	}
	
	public static boolean g2StopPic(Context ctx){
		return PreferenceManager.getDefaultSharedPreferences(ctx).
				getBoolean("off_pic", true);
	}


}
