/*
 * Shows a preference screen whose entries come from the setting XML resource, which the platform
 * saves as shared preferences.
 */
package com.talvenor.news;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * 设置界面：SettingHelper 读取这里保存的选项
 */
public class Preferrence extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
	}
}
