/*
 * Shows a form for adding, updating or deleting the user's single place record on a remote server,
 * keyed by the email and nickname in default preferences. On create it fetches the user's places.
 * An empty list puts the form in insert mode and starts a Play services location flow: connect,
 * check location settings, request one update (or take the last known location), then
 * reverse-geocode it in GetAddressTask to fill the still-empty address and the 0.0 coordinates. A
 * non-empty list fills the form from the first place in update mode. submitPlace validates and
 * posts the place with action 1, 0 or -1; success closes the activity, and failure re-enables the
 * form. onPause disconnects the client and onResume reconnects it, which repeats the settings
 * check.
 */
package com.solnotra.jualpulsa;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own click listener, Retrofit callback for the post request, Play services connection
 * and location listener, and location-settings callback, so all of those results arrive in methods
 * of this class.
 */
public class SuperLocationActivity extends AbstractMapActivity implements OnClickListener, Callback<PlaceResponse>,
        ConnectionCallbacks, OnConnectionFailedListener, LocationListener, ResultCallback<LocationSettingsResult> {

	private EditText etTitle, etAddress, etSummary, etPhone, etWeb, etContactEmail;
	private TextView tvLat, tvLng;
	private CheckBox cbExpiredDate;
	private Button btnExpiredDate, btnOk, btnDelete, btnCancel;
	/**
	 * Id of the loaded place; stays 0 in insert mode and is sent with every post, including
	 * deletes.
	 */
	private int idPlace;
	private String title, address, summary, phone, url, dateExpired, email, nickname, contactEmail;
    private double lat, lng;
	/**
	 * Nonzero means the expiry date applies; it sets the checkbox when the form is filled.
	 */
	private int usedExpired;
	/**
	 * Created in the fetch callback just after the date listeners are attached; both happen in one
	 * main-thread callback, so no click can reach onClick before it exists.
	 */
	private Calendar dateAndTime;
    private ProgressBar progressBar;

    /**
     * Constants used in the Location Services interface
     */
    private static final int REQUEST_ID = 1337;
    /**
     * Request codes that tell apart the results of the two resolution dialogs in onActivityResult.
     */
    static final int SETTINGS_REQUEST_ID = 1341;

    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * The fastest rate for active location updates. Updates will never be more frequent than this value.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    /**
     * The smallest displacement for active location updates.
     */
    public static final float SMALLEST_DISPLACEMENT_IN_METERS = 300F;

    /**
     * 1 for insert, 0 for update; set when the fetch returns and sent as the post action unless
     * delete is pressed.
     */
    private int mode;

    /**
     * A request to connect to Location Services
     */
    protected LocationRequest mLocationRequest;

    /**
     * Represents a geographical location.
     */
    protected Location mCurrentLocation;

    /**
     * Provides the entry point to Google Play services.
     */
    protected GoogleApiClient mGoogleApiClient;

	private AdView adView = null;
    /**
     * Last geocoding task started; kept so that a newer location can cancel it before it writes to
     * the form.
     */
    private GetAddressTask getAddress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.super_location_activity);

        // The same email and nickname identify the user in both the fetch and the post; empty
        // strings are sent when none are stored.
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        email = preference.getString("email", "");
        nickname = preference.getString("nickname", "");

        String html = "Informasi yang Anda berikan di bawah akan muncul di aplikasi " +
                "<a href=\"https://play.google.com/store/apps/details?id=com.example.superloc\">Super Location</a>";
		TextView tvInfo = (TextView) findViewById(R.id.textView2);
		// LinkMovementMethod makes the anchor in the HTML text clickable.
		tvInfo.setText(Html.fromHtml(html));
		tvInfo.setMovementMethod(LinkMovementMethod.getInstance());

		etTitle = (EditText) findViewById(R.id.editTextTitle);
		etAddress = (EditText) findViewById(R.id.editTextAddress);
		etSummary = (EditText) findViewById(R.id.editTextSummary);
		etPhone = (EditText) findViewById(R.id.editTextPhoneNumber);
		etWeb = (EditText) findViewById(R.id.editTextUrl);
		etContactEmail = (EditText) findViewById(R.id.editTextContactEmail);
        cbExpiredDate = (CheckBox) findViewById(R.id.checkBox);
		btnExpiredDate = (Button) findViewById(R.id.buttonExpired);
        tvLat = (TextView) findViewById(R.id.textViewLat);
        tvLng = (TextView) findViewById(R.id.textViewLng);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

		btnOk = (Button) findViewById(R.id.buttonOk);
		btnDelete = (Button) findViewById(R.id.buttonDelete);
		btnCancel = (Button) findViewById(R.id.buttonCancel);

        // Retrofit adapter with logging off; submitPlace repeats the same setup for the post.
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(SolnotraConstants.SUPERLOCATION_SERVER);
        RestAdapter restAdapter = builder.build();
        restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        SolnotraInterface mi = restAdapter.create(SolnotraInterface.class);
        // The coordinates, 0 and 2 are passed as they stand; the answer decides between insert and
        // update mode and is the only place the form gets filled.
        mi.getPlace(0.0, 0.0, 0, email, nickname, 2, new Callback<ArrayList<Place>>() {
                    @Override
                    public void success(ArrayList<Place> placeList, Response response) {


                        // Location tracking starts only in this branch, so an existing place keeps
                        // its stored coordinates unless the user picks new ones on the map.
                        if (placeList.size() == 0) {
                            // create new
                            if (readyToGo()) {
                                buildGoogleApiClient(SuperLocationActivity.this);
                            }
                            btnOk.setText(getString(R.string.add));
                            btnDelete.setVisibility(View.GONE);
                            setTitle(getString(R.string.add_new_location));
                            title = "";
                            address = "";
                            summary = "";
                            phone = "";
                            url = "";
                            // lat and lng keep their default 0.0, which GetAddressTask treats as
                            // not yet set.
                            dateExpired = "";

                            // 1 = insert
                            mode = 1;
                        } else {
                            // 0 = update
                            mode = 0;
                            btnOk.setText(getString(R.string.update));
                            btnDelete.setVisibility(View.VISIBLE);
                            setTitle(getString(R.string.change_info_location));

                            // Only the first place is used, because the form edits one place per
                            // user.
                            idPlace = placeList.get(0).id_place;
                            title = placeList.get(0).title;
                            address = placeList.get(0).address;
                            summary = placeList.get(0).summary;
                            phone = placeList.get(0).phone;
                            url = placeList.get(0).url;
                            contactEmail = placeList.get(0).contact_email;
                            lat = placeList.get(0).lat;
                            lng = placeList.get(0).lng;
                            usedExpired = placeList.get(0).used_expired;
                            dateExpired = placeList.get(0).date_expired;
                        }

                        etTitle.setText(title);
                        etAddress.setText(address);
                        etSummary.setText(summary);
                        // The listener returns true for every event, so the summary is never
                        // edited in place; a press opens EditTextActivity with the current text,
                        // and the edited text returns under EDIT_SUMMARY.
                        etSummary.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									Intent i = new Intent(SuperLocationActivity.this, EditTextActivity.class);
									i.putExtra("edit_text", etSummary.getText().toString());
									startActivityForResult(i, SolnotraConstants.EDIT_SUMMARY);
								}
								return true;
							}
                        });
                        etPhone.setText(phone);
                        etWeb.setText(url);
                        etContactEmail.setText(contactEmail);
                        // Coordinates live as text in these views and are parsed back with
                        // Double.valueOf in submitPlace and showMaps; in insert mode they read
                        // "0.0".
                        tvLat.setText(String.valueOf(lat));
                        tvLng.setText(String.valueOf(lng));
                        cbExpiredDate.setChecked(usedExpired != 0);
                        // The date button is usable only while the checkbox is ticked; onClick
                        // keeps this in step afterwards.
                        btnExpiredDate.setEnabled(cbExpiredDate.isChecked());
                        cbExpiredDate.setOnClickListener(SuperLocationActivity.this);
                        btnExpiredDate.setOnClickListener(SuperLocationActivity.this);

                        dateAndTime = Calendar.getInstance();
                        // With no stored date the button shows the current date from
                        // Calendar.getInstance(); otherwise the stored text is parsed into the
                        // calendar so the picker opens on it.
                        if (dateExpired.equalsIgnoreCase("")) {
                            updateLabel();
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            try {
                                dateAndTime.setTime(sdf.parse(dateExpired));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            btnExpiredDate.setText(sdf.format(dateAndTime.getTime()));
                            btnExpiredDate.setText(dateExpired);
                        }



                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Without the place the form cannot tell adding from updating.
                        Toast.makeText(SuperLocationActivity.this, (error.getMessage() == null) ? "Retrofit Error" : error.getMessage(), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
        );

        // The banner ad is paused, resumed and destroyed in onStop, onResume and onDestroy.
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);
	}

    /**
     * Formats dateAndTime as yyyy-MM-dd in the calendar's own time zone; this button text is what
     * submitPlace sends as date_expired.
     */
    private void updateLabel() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        sdf.setTimeZone(dateAndTime.getTimeZone());
        btnExpiredDate.setText(sdf.format(dateAndTime.getTime()));
    }

    /**
     * Copies the picked date into dateAndTime and refreshes the button; DatePicker months are
     * zero-based like Calendar.MONTH, so no offset is applied.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

	/**
	 * Handles both the OK and delete buttons, which it tells apart by view id. Title, summary and
	 * address must each have at least 5 characters, checked in that order so that only the first
	 * failure is shown.
	 */
	public void submitPlace(View v) {
		// A 4-character title stops here with min_title even when delete was pressed, because the
		// checks run before the action is chosen.
		if (etTitle.getText().toString().length() < 5) {
			Toast.makeText(this, getString(R.string.min_title), Toast.LENGTH_LONG).show();
		} else if (etSummary.getText().toString().length() < 5) {
			Toast.makeText(this, getString(R.string.min_summary), Toast.LENGTH_LONG).show();
		} else if (etAddress.getText().toString().length() < 5) {
			Toast.makeText(this, getString(R.string.min_address), Toast.LENGTH_LONG).show();
		} else {
			// -1 = delete, only for this request
			int action = mode;
			if (v.getId() == R.id.buttonDelete)  action = -1;

            // Progress is shown and all three buttons are disabled so no second request can start;
            // failure() turns them back on, and success() closes the activity.
            progressBar.setVisibility(View.VISIBLE);
            btnOk.setEnabled(false);
            btnCancel.setEnabled(false);
            btnDelete.setEnabled(false);

            RestAdapter.Builder builder = new RestAdapter.Builder();
            builder.setEndpoint(SolnotraConstants.SUPERLOCATION_SERVER);
            RestAdapter restAdapter = builder.build();
            restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
            SolnotraInterface mi = restAdapter.create(SolnotraInterface.class);
            Place place = new Place();
            place.id_place = idPlace;
            place.title = etTitle.getText().toString();
            place.address = etAddress.getText().toString();
            place.summary = etSummary.getText().toString();
            place.phone = etPhone.getText().toString();
            place.contact_email = etContactEmail.getText().toString();
            place.url = etWeb.getText().toString();
            // These coordinates come from the loaded place, a geocoded fix, a map pick, or the
            // initial 0.0.
            place.lat = Double.valueOf(tvLat.getText().toString());
            place.lng = Double.valueOf(tvLng.getText().toString());
            place.used_expired = (cbExpiredDate.isChecked()) ? 1 : 0;
            // The date text is sent even when the checkbox is off; used_expired tells whether it
            // applies.
            place.date_expired = btnExpiredDate.getText().toString();
            // The reply arrives in this activity's success or failure methods.
            mi.postPlace(action, email, nickname, 2, place, this);
		}
	}

	public void showCancel(View v) {
		finish();
	}

    /**
     * Opens the map editor at the current coordinates; a picked point comes back under
     * MAPS_REQUEST and replaces the lat, lng and address.
     */
    public void showMaps(View v) {
        Intent i = new Intent(this, PlaceEditMapsActivity.class);
        i.putExtra("lat", Double.valueOf(tvLat.getText().toString()));
        i.putExtra("lng", Double.valueOf(tvLng.getText().toString()));
        i.putExtra("title", etTitle.getText().toString());
        startActivityForResult(i, SolnotraConstants.MAPS_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SolnotraConstants.MAPS_REQUEST && resultCode == RESULT_OK)	{
            // A missing coordinate extra becomes 0.0, which GetAddressTask would later treat as
            // unset.
            tvLat.setText(String.valueOf(data.getDoubleExtra("lat", 0.0)));
            tvLng.setText(String.valueOf(data.getDoubleExtra("lng", 0.0)));
            etAddress.setText(data.getStringExtra("address"));
        }

		if (resultCode == RESULT_OK && requestCode == SolnotraConstants.EDIT_SUMMARY) {
			etSummary.setText(data.getStringExtra("edit_text"));
		}

        // A resolution the user turned down leaves no location; one that was done is followed by
        // onResume's new connection.
        if ((requestCode == REQUEST_ID || requestCode == SETTINGS_REQUEST_ID) && resultCode != RESULT_OK) {
            // REQUEST_ID follows a failed Play services connection and SETTINGS_REQUEST_ID follows
            // the settings check, so each gets its own message.
            Toast.makeText(this, requestCode == REQUEST_ID ? R.string.no_fused : R.string.settings_resolution_fail_msg,
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
	public void onStop() {
		if (adView != null)
			adView.pause();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}
		super.onDestroy();
	}

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
        // onPause disconnected the client; connecting again checks the settings and asks for the
        // location once more.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected() && !isFinishing())
            mGoogleApiClient.connect();
    }

    @Override
    public void onClick(View v) {
        // The checkbox toggles the date button; the date button opens a picker seeded from
        // dateAndTime, whose choice returns through dateSetListener.
        switch (v.getId()) {
            case R.id.checkBox:
                btnExpiredDate.setEnabled(cbExpiredDate.isChecked());
                break;

            case R.id.buttonExpired:
                new DatePickerDialog(this, dateSetListener, dateAndTime.get(Calendar.YEAR),
                        dateAndTime.get(Calendar.MONTH),
                        dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    @Override
    public void success(PlaceResponse placeResponse, Response response) {
        // Shows the server's message and closes; the buttons stay disabled because the activity
        // ends.
        Toast.makeText(this, placeResponse.message, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void failure(RetrofitError error) {
        // Restores the form for a retry; the values the user entered stay in the fields.
        progressBar.setVisibility(View.GONE);
        btnOk.setEnabled(true);
        btnCancel.setEnabled(true);
        btnDelete.setEnabled(true);
        Toast.makeText(this, (error.getMessage() == null) ? "Retrofit Error" : error.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Every connection, including the one from onResume, starts with the settings check rather
        // than asking for locations directly.
        requestSettings();
    }

    /**
     * Method to verify that the all the settings are ON to begin the location request
     */

    private void requestSettings() {
        // Checks that the device settings can serve mLocationRequest, with the answer going to
        // onResult(LocationSettingsResult). The request is built at the end of
        // buildGoogleApiClient, in the same main-thread call as connect(), so it exists by the
        // time onConnected runs.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logged; no state is reset here.
        Log.d(getClass().getSimpleName(), "onConnectionSuspended. i=" + String.valueOf(i));
    }

    @Override
    public void onLocationChanged(Location location) {
        // Reverse-geocode the new location
        Toast.makeText(this,
                getResources().getString(R.string.location_updated_message),
                Toast.LENGTH_SHORT).show();
        // Any geocode still running is cancelled, so only the newest location can fill the form; a
        // cancelled AsyncTask gets onCancelled instead of onPostExecute.
        mCurrentLocation = location;
        if (getAddress != null) {
            getAddress.cancel(true);
        }
        getAddress = new GetAddressTask(SuperLocationActivity.this);
        getAddress.execute(mCurrentLocation);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // True only when a resolution dialog was started, and its outcome then returns under
        // REQUEST_ID. Otherwise no location can be obtained, so the activity closes.
        boolean victory = false;

        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, REQUEST_ID);
                victory = true;
            } catch (IntentSender.SendIntentException e) {
                Log.e(getClass().getSimpleName(),
                        "Exception trying to startResolutionForResult()", e);
            }
        }

        if (!victory) {
            Toast.makeText(this, R.string.no_fused,
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onResult(LocationSettingsResult result) {
        // Stays true for any status other than SUCCESS or a started resolution, such as
        // SETTINGS_CHANGE_UNAVAILABLE, and the activity then closes.
        boolean myWorldIsFalling = true;

        switch (result.getStatus().getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                requestLocations();
                myWorldIsFalling = false;
                break;

            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // The dialog's outcome returns under SETTINGS_REQUEST_ID in onActivityResult.
                    result.getStatus().startResolutionForResult(this, SETTINGS_REQUEST_ID);
                    myWorldIsFalling = false;
                } catch (IntentSender.SendIntentException e) {
                    // falling to bottom of method
                }
                break;
        }

        if (myWorldIsFalling) {
            Toast.makeText(this, R.string.settings_resolution_fail_msg,
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient(Activity activity) {
        // Called only from the insert branch of the fetch callback, so mGoogleApiClient stays null
        // for an existing place and onPause and onResume skip it.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        createLocationRequest();
    }

    /**
     * Request the locations once the GoogleApiClient
     * tells us all the settings on the device, required to start the location request
     */

    private void requestLocations() {
        // After registration succeeds, the last known location is used when no update has arrived
        // yet, so the form can fill without waiting for a fresh fix. getLastLocation may return
        // null, and then onLocationChanged alone fills it.
        PendingResult<Status> result = LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);

        result.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (status.isSuccess()) {
                    if (mCurrentLocation == null) {
                        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(
                                mGoogleApiClient);
                    }

                    if (mCurrentLocation != null) {
                        if (getAddress != null) {
                            getAddress.cancel(true);
                        }
                        getAddress = new GetAddressTask(SuperLocationActivity.this);
                        getAddress.execute(mCurrentLocation);
                    }

                } else {
                    Toast.makeText(SuperLocationActivity.this,
                            status.getStatusMessage(),
                            Toast.LENGTH_LONG).show();
                    // The registration failed, so the status message is shown and the activity
                    // closes.
                    finish();
                }
            }
        });
    }

    /**
     * This method instantiates the LocationRequest and sets various parameters for the Location
     * Request
     */
    protected void createLocationRequest() {
        // Asks for high accuracy and a single update (setNumUpdates(1)), so the request ends after
        // the first fix.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setSmallestDisplacement(SMALLEST_DISPLACEMENT_IN_METERS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setNumUpdates(1);
    }

    /**
     * The following method stops location updates and disconnects the GoogleApiClient
     * when the app is not in the foreground; onResume connects it again
     */

    @Override
    public void onPause() {
        // Updates are removed before disconnecting, and only while connected, because removal
        // needs a connected client.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        super.onPause();
    }

    /**
     * Reverse-geocodes one Location off the UI thread. It fills only the fields that are still
     * empty or at 0.0, so a loaded place or the user's edits are not overwritten.
     */
    protected class GetAddressTask extends AsyncTask<Location, Void, String> {

        Context localContext;
        private Location location;

        public GetAddressTask(Context context) {
            super();
            localContext = context;
        }

        /**
         * Get a geocoding service instance, pass latitude and
         * longitude to it, format the returned address, and
         * return the address to the UI thread.
         */
        @Override
        protected String doInBackground(Location... params) {
            /*
             * Get a new geocoding service instance, set for localized addresses.
             */
            Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());

            // Get the current location from the input parameter list
            location = params[0];

            // Create a list to contain the result address
            List<Address> addresses = null;
            String addressText;
            try {
                // Asks for at most one address. Network or service trouble (IOException) and
                // out-of-range coordinates (IllegalArgumentException) both yield an empty string.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException ioException) {
                Log.e(getClass().getSimpleName(), "IO Exception in Geocoder.getFromLocation()");
                ioException.printStackTrace();
                return ("");
            } catch (IllegalArgumentException illegalArgumentException) {
                String errorString = getString(R.string.illegal_argument_exception, location.getLatitude(), location.getLongitude());
                Log.e(getClass().getSimpleName(), errorString);
                illegalArgumentException.printStackTrace();
                return ("");
            }

            // If the reverse geocode returned an address
            if (addresses != null && addresses.size() > 0) {

                // Get the first address
                Address address = addresses.get(0);

                // Joins the first address line (empty when there is none), the locality and the
                // country through the address_output_string format; locality or country can be
                // null.
                addressText = getString(R.string.address_output_string,
                        (address.getMaxAddressLineIndex() >= 0) ? address.getAddressLine(0) : "",
                        address.getLocality(),
                        address.getCountryName());
            } else {
                addressText = "";
            }


            return addressText;
        }

        @Override
        protected void onPostExecute(String address) {
            // A typed or loaded address is kept; an empty geocode result leaves an empty field
            // unchanged.
            if (etAddress.getText().toString().length() == 0) {
                etAddress.setText(address);
            }
            // Coordinates are replaced only while the text is exactly "0.0", the value shown in
            // insert mode before any fix or map pick.
            if (tvLat.getText().toString().equalsIgnoreCase("0.0")) {
                tvLat.setText(String.valueOf(mCurrentLocation.getLatitude()));
            }
            if (tvLng.getText().toString().equalsIgnoreCase("0.0")) {
                tvLng.setText(String.valueOf(mCurrentLocation.getLongitude()));
            }
        }
    }
}
