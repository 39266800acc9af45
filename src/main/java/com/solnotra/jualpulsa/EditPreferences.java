package com.solnotra.jualpulsa;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings over the default shared preferences: pin, confirmation, ym_user and ym_pwd.
 */
public class EditPreferences extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
