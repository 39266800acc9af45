/*
 * Lets the user pick one of the device's Google accounts and set a nickname, and saves both as the
 * "email" and "nickname" preferences. onCreate fills the spinner from getAccountNames, restores
 * the saved account and nickname, and takes the part of the address before "@" when no nickname is
 * stored; with no account it opens the system add-account screen and finishes. Choosing another
 * account afterwards replaces the nickname through onItemSelected, and onClick checks the nickname
 * and saves both before returning to MainActivity. An ad banner is loaded and follows the
 * activity's stop, resume and destroy.
 */
package com.solnotra.jualpulsa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class EmailActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	
	private AdView adView = null;
	
	EditText etName;
	Spinner spEmail;
	Button btnOk;
	
	SharedPreferences prefs;
	/**
	 * Last account position seen; onItemSelected compares against it so that only a real change of
	 * account rewrites the nickname.
	 */
	int selectedPosition;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_activity);
        
        etName = (EditText) findViewById(R.id.editTextName);
        spEmail = (Spinner) findViewById(R.id.spinnerEmail);
        btnOk = (Button) findViewById(R.id.buttonOk);
        
        btnOk.setOnClickListener(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        etName.setText(prefs.getString("nickname", ""));
        String savedEmail = prefs.getString("email", "");
        
        String[] arrAcc = getAccountNames(this);
        if (arrAcc.length > 0) {
        	// There is at least 1 Google account on the device
        	ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAcc);
        	aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	spEmail.setAdapter(aa);
        	
        	if(!savedEmail.equalsIgnoreCase("")){
        		// getPosition looks up the stored address among the account names and gives -1
        		// when it is not in the list.
        		int position = aa.getPosition(savedEmail);
            	spEmail.setSelection(position, true);
        	}
        	
        	if(etName.getText().toString().equalsIgnoreCase("")){
        		// For an account abc@domain the nickname becomes "abc"; a name without "@" is used
        		// whole, because split then returns the whole string.
        		String temp = spEmail.getSelectedItem().toString().split("@")[0];
        		 etName.setText(temp);
        	}
        	
        	Log.d(getClass().getSimpleName(), "2: "+ etName.getText().toString());
        	
        } else {
        	Toast.makeText(this, getString(R.string.dont_have_email), Toast.LENGTH_LONG).show();
        	// There is no Google account on the device, so ask the user to add one
        	startAddGoogleAccountIntent(this);
        	// finish only marks the activity to end; the rest of onCreate still runs.
        	finish();
        }
        // The framework's first selection event reports this position; only a change of account
        // replaces the nickname with the address prefix.
        selectedPosition = spEmail.getSelectedItemPosition();
        spEmail.setOnItemSelectedListener(this);
        
        setTitle(getString(R.string.menu_settings));
        
        
        adView = (AdView) this.findViewById(R.id.adView);
	    
	    // create a public ad request
	    AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .addTestDevice("TEST_DEVICE_ID") // An example device ID

	    .build();
	    // start loading ads here...
	    adView.loadAd(adRequest);
    }

	@Override
	public void onClick(View v) {
		// Nicknames shorter than five characters are refused: four characters shows the
		// nickname_min message, five are saved.
		if(etName.getText().toString().length() < 5)	{
			Toast.makeText(this, getString(R.string.nickname_min), Toast.LENGTH_LONG).show();
		} else {
	        SharedPreferences.Editor edit = prefs.edit();
	        edit.putString("nickname", etName.getText().toString());
	        // The selected spinner text is the full account name, which is what onCreate later
	        // matches with getPosition.
	        edit.putString("email", spEmail.getSelectedItem().toString());
	        edit.apply();
			
			Intent i = new Intent(this, MainActivity.class);
			// If a MainActivity is already on the back stack, the activities above it are closed
			// and that instance receives the intent instead of a new one being created.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
		}
		
	}
	
	public static String[] getAccountNames(Context context) {
        // Only accounts of type "com.google" are listed, in the order AccountManager returns them;
        // with none the result is an empty array, which onCreate checks by length.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        String[] names = new String[accounts.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts[i].name;
        }
        return names;
    }
	
	public static void startAddGoogleAccountIntent(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets the settings screen be started from any Context, not only
        // from an Activity.
        Intent addAccountIntent = new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(addAccountIntent);
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The event at the restored position is ignored; moving from position 0 to 2 sets the
		// nickname from account 2 and records 2.
		if (position != selectedPosition) {
			selectedPosition = position;
			etName.setText(spEmail.getSelectedItem().toString().split("@")[0]);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Only logs the current nickname; nothing is changed when the selection is cleared.
		Log.d(getClass().getSimpleName(), "5:"+ etName.getText().toString());
	}
	
	@Override
	public void onStop() {
	    if (adView != null) {
	      adView.pause();
	    }
	    super.onStop();
	  }
	
	@Override
	  public void onDestroy() {
	    if (adView != null) {
	      adView.destroy();
	    }
	    super.onDestroy();
	  }
	
	@Override
	  public void onResume() {
	    super.onResume();

	    if (adView != null) {
	      adView.resume();
	    }
	  }

}
