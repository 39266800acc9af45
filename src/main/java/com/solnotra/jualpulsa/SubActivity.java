/*
 * Places a WebInfoFragment in the activity's content view and passes the intent's param extra to
 * it as the fragment's argument.
 */
package com.solnotra.jualpulsa;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the asset page named by the intent's "param" in WebInfoFragment.
 */
public class SubActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a configuration change the fragment manager restores the old fragment into
		// android.R.id.content, so a new one is added only on first creation; without the check a
		// second copy would be stacked on top.
		if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
			Bundle args = new Bundle();
			args.putString(SolnotraConstants.PARAM, getIntent().getStringExtra(SolnotraConstants.PARAM));
			WebInfoFragment webInfoFragment = new WebInfoFragment();
			webInfoFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, webInfoFragment).commit();
		}
	}
}
