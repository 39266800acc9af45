/*
 * Shows the stored message history by placing an argument-less YMFragment in the content view.
 */
package com.solnotra.jualpulsa;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Message history: YMFragment without arguments lists trn_ym read-only.
 */
public class YMActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the fragment only when none was restored, so a rotation does not stack a second
		// copy.
		if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new YMFragment()).commit();
		}
	}
}
