/*
 * Builds a transaction form for one menu from the local SQLite tables and turns the filled form
 * into a message sent by SMS, posted as a SendYmEvent on the EventBus, or sent to the server as a
 * registration. onStart does the building: it queries the gateways for the menu into the cursor
 * field that backs the gateway spinner, adds one field per menu_input row to ll and alEditText,
 * and reads the template and mode_input from format_msg. onClick depends on that state: it reads
 * the saved gateway position back from preferences, fills the template's placeholders from
 * alEditText in order, and dispatches by mode and gateway type. onStop removes the fields again,
 * so each onStart builds them anew.
 */
package com.solnotra.jualpulsa;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InputFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Preference key for the last selected gateway spinner position; the spinner listener writes
	 * it, and onStart and onClick read it.
	 */
	private static final String GATEWAY_POS = "gateway_pos";
	
	
	private SQLiteDatabase db;
	/**
	 * Gateway rows for the current menu; it backs the spinner adapter and stays open so onClick
	 * can read gateway_value and gateway_type from the chosen row.
	 */
	private Cursor cursor;
	private LinearLayout ll;
	/**
	 * Ordered so that index i supplies the placeholder "[et" + i + "]" in the template.
	 */
	private ArrayList<EditText> alEditText;
	private Spinner spinner;
	private Spinner spinnerTrx;
	private Button btnProcess;
	private TableRow tableRowTrx;
	private TableRow tableRowCenter;
	private ProgressBar pb;
	
	/**
	 * formatmsg is the template read in onStart; message and gateway are rebuilt on each click and
	 * read later by the confirmation dialog listeners.
	 */
	private String gateway, formatmsg,message;
	private int menuId;
	/**
	 * mode_input of the menu: it picks which table rows are shown, how the "[sp]" placeholder is
	 * removed, and 6 means registration through the server.
	 */
	private int modeInput;
	private SharedPreferences prefs;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so fields such as alEditText and cursor are
        // kept while onCreateView inflates new views.
        setRetainInstance(true);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View result = inflater.inflate(R.layout.input_fragment, container, false);
	
		// Initialize the views
		ll = (LinearLayout) result.findViewById(R.id.linearLayoutMain);
		btnProcess = (Button) result.findViewById(R.id.buttonProcess);
		pb = (ProgressBar) result.findViewById(R.id.progressBar);
		spinner = (Spinner) result.findViewById(R.id.spinner);
		spinnerTrx = (Spinner) result.findViewById(R.id.spinnerTrx);
		tableRowTrx = (TableRow) result.findViewById(R.id.tableRowTrx);
		tableRowCenter = (TableRow) result.findViewById(R.id.tableRowCenter);
		
		pb.setVisibility(View.GONE);
		
		btnProcess.setOnClickListener(this);
		
		// The database comes from the DBHelper singleton; onStart opens it again if it has been
		// closed in the meantime.
		db = DBHelper.getInstance( getActivity() ).getReadableDatabase();
		
		return result;
	}

	@Override
	public void onStop() {
	
		// Removing the views here lets the next onStart add them again; adding a view that still
		// has a parent throws IllegalStateException.
		for(int i=0; i < alEditText.size(); i++){
			ll.removeView( alEditText.get(i) );
		}
		alEditText.clear();
		
		super.onStop();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(alEditText == null){
			alEditText = new ArrayList<EditText>(); // All the EditText will be stored in order to retrieve the input later
		}
		
		// The fragment expects an arguments Bundle holding "parent_id", the menu whose form is
		// shown.
		menuId = getArguments().getInt("parent_id");
		
		int grandParentId = menuId;
		// The menu id is an int, so only digits are concatenated into the query.
		String sql = "select a.gateway_id as _id, a.* from gateway a inner join menu_gateway b on a.gateway_id=b.gateway_id inner join menu c on b.menu_id=c.menu_id where c.menu_id="+ String.valueOf(menuId);
        
        if(db == null || !db.isOpen())	{
        	db = DBHelper.getInstance( getActivity() ).getReadableDatabase();
        }
		// Gateways linked to this menu come first; if there are none, every gateway not linked to
		// any menu is used. The cursor of an earlier onStart is closed first.
		if(cursor != null) cursor.close();
		cursor = db.rawQuery(sql, null);
        
        if(cursor.getCount() == 0){
        	sql = "select gateway_id as _id, * from gateway where gateway_id not in (select gateway_id from menu_gateway)";
        	cursor.close();
        	cursor = db.rawQuery(sql, null);
        }
        
        // A CursorAdapter needs an "_id" column, which is why both gateway queries alias
        // gateway_id as _id. Flag 0 means the adapter does not requery on its own.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, cursor, new String[] {"gateway_text"}, new int[] {android.R.id.text1}, 0);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity() );
        // The listener is registered before setSelection, so the position chosen here is written
        // back to GATEWAY_POS when the spinner reports it.
        int intGatewayPos = prefs.getInt(GATEWAY_POS, 0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long l) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(GATEWAY_POS, position);
				editor.apply();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
        	
		});
		
		// A saved position can exceed this menu's gateway list: saved 3 with two gateways selects
		// position 0.
		if(spinner.getCount() <= intGatewayPos){
			spinner.setSelection(0);
		}	else	{
			spinner.setSelection(intGatewayPos);
		}
		    
		/*
		 * Get all the Input
		 */
		Cursor c = db.rawQuery("select * from menu_input where menu_id="+ String.valueOf(grandParentId) +" order by row_number", null );
		
		while( c.getCount() == 0 ){	// walk up to the nearest ancestor menu that has inputs
			sql = "select * from menu_child where child_id="+ String.valueOf(grandParentId);
			Cursor cursorParent = db.rawQuery(sql, null);
			cursorParent.moveToFirst();
			
			// The first menu_child row for the current id gives its parent; for example menu 12
			// with no inputs whose parent 4 has inputs shows the fields of menu 4.
			grandParentId = cursorParent.getInt(cursorParent.getColumnIndex("parent_id"));
			cursorParent.close();
			
			c.close();
			c = db.rawQuery("select * from menu_input where menu_id="+ String.valueOf(grandParentId) +" order by row_number", null );
		}
		
		// The loop reads one row per pass and advances with moveToNext at its end.
		c.moveToFirst();

		// Type 1 is a phone field with number history, 2 a PIN prefilled from "pin", 3 text, 4
		// number, 5 four-line text, and 6 hidden and never added.
		// n counts the fields added so far: their list index, and n+1 their place in the layout.
		for( int i=0, n=0; i < c.getCount(); i++ ){
			int intEditTextType = c.getInt(c.getColumnIndex("edit_text_type"));
			String editHint = c.getString(c.getColumnIndex("edit_text_hint"));
			
			
			// Both an EditText and an AutoCompleteTextView are made for every row; type 1 keeps
			// the autocomplete view, every other type keeps the EditText.
			EditText etTemp = new EditText(getActivity());
			etTemp.setHint(editHint);
			
			AutoCompleteTextView autoNumber = new AutoCompleteTextView(getActivity());
			autoNumber.setHint(editHint);
			// prefs was assigned earlier in onStart; initAutoComplete reads the "history"
			// preference through it.
			initAutoComplete(
					"history", autoNumber);
			
			switch(intEditTextType){
				case 1:
					autoNumber.setInputType(InputType.TYPE_CLASS_PHONE);
					autoNumber.setTextColor(Color.BLACK);
					break;
				case 2:
					// The numeric password variation needs API level 11; older versions mask the
					// digits with a transformation method instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {//Api level 11 or higher
						etTemp.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			        }	else	{
			        	etTemp.setInputType(InputType.TYPE_CLASS_NUMBER);
			        	etTemp.setTransformationMethod(PasswordTransformationMethod.getInstance());
			        }
					// An empty default leaves the PIN field blank when no "pin" is stored.
					String pin = prefs.getString("pin","");
					etTemp.setText(pin);
					
					break;
				case 3:
					etTemp.setInputType(InputType.TYPE_CLASS_TEXT);
					break;
				case 4:
					etTemp.setInputType(InputType.TYPE_CLASS_NUMBER);
					break;
				case 5:
					etTemp.setInputType(InputType.TYPE_CLASS_TEXT);
					etTemp.setLines(4);
					etTemp.setGravity(Gravity.TOP);
					etTemp.setSingleLine(false);
					break;
				case 6:
					etTemp.setVisibility(EditText.GONE);
			}
			
			if(intEditTextType != 6){

				// For example, density 1.5 gives 15 px and density 3.0 gives 30 px on each side.
				int dpValue = 10; // margin in dips
				float d = getResources().getDisplayMetrics().density;
				int margin = (int)(dpValue * d); // margin in pixels
				
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				llp.setMargins(margin, margin, margin, margin);
				
				if(intEditTextType == 1){
					autoNumber.setLayoutParams(llp);
					
					// A new view is added only while index n is still empty; otherwise the view
					// already stored at n is placed again. After onStop has cleared the list,
					// every field is new.
					if( alEditText.size() < (n+1) ) {
						alEditText.add(autoNumber);
					}
					// Index n+1 keeps the first child of the layout above the fields.
					ll.addView( alEditText.get(n), n+1 );
					
				}	else	{
					etTemp.setLayoutParams(llp); // causes layout update
					
					if( alEditText.size() < (n+1) ) {
						alEditText.add(etTemp);
					}
					
					ll.addView( alEditText.get(n), n+1 );
				}
				n++;
			}
			
			c.moveToNext();
		}
		
		// Template and mode come from the menu itself, even when its inputs were taken from an
		// ancestor menu.
		sql = "select * from format_msg where menu_id="+String.valueOf(menuId);
		c.close();
		c = db.rawQuery(sql, null );
		c.moveToFirst();
		modeInput = c.getInt(c.getColumnIndex("mode_input"));
		
		// Modes 1, 3, 4 and 5 show both the transaction row and the center row, mode 6 hides both,
		// and every other mode shows only the center row.
		if(modeInput == 1 || modeInput == 3 || modeInput == 4 || modeInput == 5){
			tableRowTrx.setVisibility(View.VISIBLE);
			tableRowCenter.setVisibility(View.VISIBLE);
		}	else if(modeInput == 6)	{
			tableRowTrx.setVisibility(View.GONE);
			tableRowCenter.setVisibility(View.GONE);
		}	else	{
			tableRowTrx.setVisibility(View.GONE);
			tableRowCenter.setVisibility(View.VISIBLE);
		}
		// The template holds "[et0]", "[et1]", … for the fields and "[sp]" for the transaction
		// spinner.
		formatmsg = c.getString(c.getColumnIndex("format_msg"));
		
		c.close();
		
	}
	
	@Override
	public void onClick(View view){
		// The same clamp as in onStart keeps the position inside the cursor: a stored 5 with three
		// gateways reads row 0.
		int gatewayPos = prefs.getInt(GATEWAY_POS, 0);
		
		if(gatewayPos >= cursor.getCount()){
			gatewayPos = 0;
		}
		// The cursor is left on this row, so gateway_type is read from the same gateway further
		// down.
		cursor.moveToPosition(gatewayPos);
		gateway = cursor.getString(cursor.getColumnIndex("gateway_value"));
		
		// Each click starts again from the template, so values from an earlier click never remain
		// in the message.
		message = formatmsg;
		
		for(int i=0; i < alEditText.size(); i++){
			
			String temp = alEditText.get(i).getText().toString();
			temp = temp.trim();
			
			// A blank or space-only field stops the send; phone fields before it have already been
			// saved to history at this point.
			if(temp.length() < 1){
				Toast.makeText( getActivity() , "Input minimum 1 karakter", Toast.LENGTH_LONG).show();
				return;
			}
			
			// With template "A.[et0].[et1]" and fields "0812" and "1234" the message becomes
			// "A.0812.1234". Every occurrence of a placeholder is replaced.
			String replacement = "[et"+String.valueOf(i)+"]";
			message = message.replace(replacement,  temp );
			
			// The exact class test means only type 1 phone fields add to the number history.
			if( alEditText.get(i).getClass() == AutoCompleteTextView.class){
				saveHistory("history", temp);
			}
		}
		
		// A selected position p other than 0 inserts p + 1, so position 2 gives "3"; at position 0
		// the placeholder is removed with the separator the mode uses, e.g. mode 1 turns
		// "A.0812.[sp]" into "A.0812".
		if(spinnerTrx.getSelectedItemPosition() != 0)	{
			message = message.replace("[sp]", String.valueOf( spinnerTrx.getSelectedItemPosition() + 1) );
		}	else if(modeInput == 1)	{
			message = message.replace(".[sp]", "");
		}	else if(modeInput == 3)	{
			message = message.replace("[sp].", "");
		}	else if(modeInput == 4)	{
			message = message.replace("#[sp]", "");
		}	else	{
			message = message.replace(" [sp]", "");
		}
		
		// Mode 6 registers through the API instead of sending, and the button stays disabled until
		// the call fails or its answer is not status 1.
		if(modeInput == 6){	
//SEND REGISTER
			pb.setVisibility(View.VISIBLE);
			btnProcess.setEnabled(false);
			
			// This local prefs hides the field but reads the same default preferences.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getActivity() );
			String email = prefs.getString("email", "");
			String nickname = prefs.getString("nickname", "");
			final int serverId = prefs.getInt("server_id", 0);
			
			// The endpoint is SolnotraConstants.SOLNOTRA_SERVER, with request logging switched
			// off.
			RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(SolnotraConstants.SOLNOTRA_SERVER).build();
			restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
			SolnotraInterface solnotraInterface = restAdapter.create(SolnotraInterface.class);
			
			// Email, nickname, server_id (0 when unset), this menu and the filled message are
			// sent; the callback handles the answer.
			solnotraInterface.registerAsDownline(email, nickname, serverId, this.menuId, this.message, new Callback<JsonObject>() {

				@Override
				public void success(JsonObject jsonObject, Response response) {
					// The user has left the form.
					if(getActivity() == null) return;
					// The answer must hold an integer "status" and a string "msg".
					int status = jsonObject.get("status").getAsInt();
					
					// Any other status shows its msg and lets the user try again.
					if(status == 1)	{ // If status==1 then registerAsDownline was a success
						String msg = jsonObject.get("msg").getAsString();
						Toast.makeText( getActivity(), msg, Toast.LENGTH_LONG).show();
						
						SharedPreferences.Editor editor = prefs.edit();
						// "firsttime4" is set to 0 before MainActivity is started and the host
						// activity is finished.
						editor.putInt("firsttime4", 0);
						editor.apply();

						startActivity(new Intent( getActivity(), MainActivity.class));
						getActivity().finish();
					}	else	{
						Toast.makeText( getActivity(), jsonObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
						pb.setVisibility(View.GONE);
						btnProcess.setEnabled(true);
					}

				}

				@Override
				public void failure(RetrofitError error) {
					if(getActivity() == null) return;
					// The error's own message is shown with a request to try again, or a generic
					// connection-failure text when it has none.
					String s = (error.getMessage() == null) ? "Gagal koneksi. Silahkan coba lagi" : error.getMessage()+". Silahkan coba lagi";
					
					Toast.makeText( getActivity() , s, Toast.LENGTH_LONG).show();
					pb.setVisibility(View.GONE);
					btnProcess.setEnabled(true);
				}
				
			});
			
		}	else	{
			// A gateway_type of 1 sends an SMS; any other value takes the YM path.
			int gatewayType = cursor.getInt(cursor.getColumnIndex("gateway_type"));
			// Without the "confirmation" preference the message goes out at once.
			boolean showConfirmation = prefs.getBoolean("confirmation", false);
			
			if(gatewayType == 1)	{ // use sms
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( getActivity() );
				String msg = "Yakin akan kirim sms: "+ message +" ke "+ gateway +" ?";
				
				if(showConfirmation){
					alertDialogBuilder.setTitle("Konfirmasi")
					.setMessage(msg).
					setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
				    	@Override
				        public void onClick(DialogInterface arg0, int arg1) {
				    		// No sent or delivery intents are passed, so the result is not
				    		// reported back; the toast asks the user to wait for a reply SMS.
				    		SmsManager smsManager = SmsManager.getDefault();
				        	smsManager.sendTextMessage(gateway, null, message, null, null);
				        	Toast.makeText( getActivity() , "SMS sedang dikirim. Tunggu SMS Balasan di Inbox. Jika tidak ada balasan coba ganti center", Toast.LENGTH_LONG).show();
				        }
				    } 
					)
					.setNegativeButton(android.R.string.cancel, null)
					.create().show();
				}	else	{
		    		SmsManager smsManager = SmsManager.getDefault();
		        	smsManager.sendTextMessage(gateway, null, message, null, null);
		        	Toast.makeText( getActivity() , "SMS sedang dikirim. Tunggu SMS Balasan di Inbox. Jika tidak ada balasan coba ganti center", Toast.LENGTH_LONG).show();
				}
			}	else	{
				// Both YM credentials must be set in the preferences; the toast names whichever
				// one is empty, user first.
				String ymUser = prefs.getString("ym_user", "");
				String ymPwd = prefs.getString("ym_pwd", "");
				
				if(ymUser.length() == 0)	{
					Toast.makeText( getActivity() , "Harap masukkan YM User Anda terlebih dahulu di Settings", Toast.LENGTH_LONG).show();
				}	else if(ymPwd.length() == 0)	{
					Toast.makeText( getActivity() , "Harap masukkan YM Pwd Anda terlebih dahulu di Settings", Toast.LENGTH_LONG).show();
				}	else	{
					
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( getActivity() );
					String msg = "Yakin akan kirim pesan: "+ message +" ke "+ gateway +" ?";
					
					if(showConfirmation)	{
						alertDialogBuilder.setTitle("Konfirmasi")
						.setMessage(msg).
						setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
					    	@Override
					        public void onClick(DialogInterface arg0, int arg1) {
					    		
					    		// The event carries the credentials, the filled message and the
					    		// gateway as ymCenter; sending depends on whatever subscriber is
					    		// registered on the default EventBus.
					    		SendYmEvent sendYmEvent = new SendYmEvent();
								sendYmEvent.ymUser = ymUser;
								sendYmEvent.ymPwd = ymPwd;
								sendYmEvent.sms = message;
								sendYmEvent.ymCenter = gateway;
								
								EventBus.getDefault().post(sendYmEvent);
					        }
					    } 
						)
						.setNegativeButton(android.R.string.cancel, null)
						.create().show();
					}	else	{
//SEND YM
						SendYmEvent sendYmEvent = new SendYmEvent();
						sendYmEvent.ymUser = ymUser;
						sendYmEvent.ymPwd = ymPwd;
						sendYmEvent.sms = message;
						sendYmEvent.ymCenter = gateway;
						
						EventBus.getDefault().post(sendYmEvent);
					}
				}
			}
		}
	}
	
	private void initAutoComplete(String field,AutoCompleteTextView auto){  
        
        String sp = prefs.getString(field, "");  
        
        // A stored "0812,0813," gives two suggestions because split drops the trailing empty
        // string; an empty preference gives a single empty entry.
        String[] hisArrays = sp.split(",");  
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),  
                android.R.layout.simple_dropdown_item_1line, hisArrays);  
   
        auto.setAdapter(adapter);  
        // Suggestions appear only after four characters have been typed.
        auto.setThreshold(4);
        auto.setCompletionHint("Pilih Nomor");
    }  
 
    /**
     * New numbers go at the front, unless the same whole entry is stored already.
     */
    private void saveHistory(String field,String auto){  
        
        String sp = prefs.getString(field, "");  
        
        // Commas are added on both sides so only whole entries match: with "0811,0822," saving
        // "0822" changes nothing, while "082" is stored as "082,0811,0822,".
        if(!(","+sp).contains(","+auto+","))  
        {  
            StringBuilder sb = new StringBuilder(sp);  
            // An empty history becomes "0811," after the first save, so every entry ends with a
            // comma.
            sb.insert(0, auto+",");
            
            SharedPreferences.Editor edit = prefs.edit();  
            edit.putString(field, sb.toString()).apply(); 
            
        }  
    }   
}
