/*
 * Shows a help page from the app's assets with an ad banner and a checkbox whose state is stored
 * as the integer preference "disclaimer" (1 checked, 0 not). onCreate restores the checkbox from
 * that value; goToMain writes it and lets the user continue to MainActivity only when it is
 * checked; onDestroy writes it once more, so the last state is kept even when the user leaves
 * without pressing the button.
 */
package com.solnotra.jualpulsa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class DisclaimerActivity extends AppCompatActivity {
	
	private AdView adView = null;
	private CheckBox cb = null;
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_web);
		
		adView = (AdView) this.findViewById(R.id.adView);
	    
	    // create a public ad request
	    AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .addTestDevice("TEST_DEVICE_ID") // An example device ID

	    .build();
	    // start loading ads here...
	    adView.loadAd(adRequest);
		
		
		WebView webView = (WebView) findViewById(R.id.webView1);

        // then loads the html reference got from assets folder
        webView.loadUrl("file:///android_asset/help.html");
        
        cb = (CheckBox) findViewById(R.id.checkBox1);
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	editor = prefs.edit();
        int disclaimer = prefs.getInt("disclaimer", 0);
        
        // Any stored value of 1 or more counts as accepted; a missing key reads as 0, so the box
        // starts unchecked on first use.
        if(disclaimer < 1){
        	cb.setChecked(false);
        }	else	{
        	cb.setChecked(true);
        }
        
	}
	
	public void goToMain(View v){
	    //yes button listener 
    	if( cb.isChecked() ) {
    		// apply writes in the background, so MainActivity starts without waiting for the disk.
    		editor.putInt("disclaimer", 1);
    		editor.apply();
    		
			startActivity(new Intent(this, MainActivity.class));
			finish();
    	}	else	{   		
    		editor.putInt("disclaimer", 0);
    		editor.apply();
    		
			Toast.makeText(this, "Anda harus menyetujui dan mengerti disclaimer di atas sebelum menggunakan aplikasi ini", Toast.LENGTH_LONG).show();
    	}
    	
    	
	}
	
	@Override
	public void onStop() {
	    // The banner is paused whenever the activity stops and resumed in onResume; onDestroy
	    // removes its child views and destroys it.
	    if (adView != null) {
	      adView.pause();
	    }
	    super.onStop();
	  }
	
	@Override
	  public void onResume() {
	    super.onResume();

	    if (adView != null) {
	      adView.resume();
	    }
	  }
	
	@Override
	  public void onDestroy() {
		Log.d("JualPulsa", getClass().getSimpleName()+".onDestroy()");
	    
	    	if(cb.isChecked()){
	    		editor.putInt("disclaimer", 1);
	    	}	else	{
	    		editor.putInt("disclaimer", 0);
	    	}
	    	// commit, unlike apply, blocks until the value is written.
	    	editor.commit();
		
	    if (adView != null) {
	      adView.removeAllViews();
	      adView.destroy();
	    }
	    super.onDestroy();
	  }
	
}
