/*
 * Lets the user move a place's position on a map and returns it to the caller. It starts from the
 * title, lat and lng intent extras and shows a draggable marker there. While the marker moves it
 * updates two coordinate text views, which are the only store of the current position; onMapReady
 * and onOk read them back. Each finished drag starts a background reverse-geocode task that fills
 * the address view, cancelling the previous task. onOk returns lat, lng and address with
 * RESULT_OK; onCancel finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.solnotra.jualpulsa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class PlaceEditMapsActivity extends AbstractMapActivity implements OnMapReadyCallback, GoogleMap.OnMarkerDragListener
{
    private TextView tvTitle;
    private TextView tvLat;
    private TextView tvLng;
    private TextView tvAddress;
    private AdView 	 adView = null;
    /**
     * Set only when savedInstanceState is null, so the camera move and the marker are applied on a
     * fresh start but not again after recreation.
     */
    private boolean needsInit = false;
    /**
     * At most one geocode task is held. Cancelling the old one before starting another stops its
     * onPostExecute from running, so a stale address does not overwrite a newer one.
     */
    private GetAddressTask 		getAddress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_edit_maps_activity);

        tvTitle = (TextView)  findViewById(R.id.textViewTitle);
        tvLat   = (TextView)  findViewById(R.id.textViewLat);
        tvLng 	= (TextView)  findViewById(R.id.textViewLng);
        tvAddress = (TextView)  findViewById(R.id.textViewAddress);

        tvTitle.setText(getIntent().getStringExtra("title"));
        // Missing extras default to 0, so the map and the geocoder then start at 0,0.
        double lat = getIntent().getDoubleExtra("lat", 0);
        double lng = getIntent().getDoubleExtra("lng", 0);

        tvLat.setText(String.valueOf(lat));
        tvLng.setText(String.valueOf(lng));

        if (getAddress != null)
        {
            getAddress.cancel(true);
        }
        getAddress = new GetAddressTask(PlaceEditMapsActivity.this);
        LatLng position = new LatLng (lat, lng);
        getAddress.execute(position);


        // The map fragment is set up only when readyToGo() returns true; otherwise the screen
        // still shows the coordinates, the address and the ad.
        if (readyToGo())
        {
            SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

            if (savedInstanceState == null)
            {
                needsInit = true;
            }
            // Retaining the map fragment keeps it across configuration changes. This is why
            // needsInit skips adding the marker again after recreation.
            mapFrag.setRetainInstance(true);

            mapFrag.getMapAsync(this);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);
    }

    public void onOk(View v)
    {
        Intent result = new Intent();
        // The coordinates are parsed back from the text views, so they hold whatever the last drag
        // or the initial extras wrote. The address is whatever text the view holds, which stays
        // the layout's text if geocoding returned nothing.
        result.putExtra("lat", Double.valueOf(tvLat.getText().toString()));
        result.putExtra("lng", Double.valueOf(tvLng.getText().toString()));
        result.putExtra("address", tvAddress.getText().toString());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    public void onCancel(View v)
    {
        finish();
    }

    @Override
    public void onStop()
    {
        if (adView != null)
        {
            adView.pause();
        }
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        if (adView != null)
        {
            adView.destroy();
        }
        if (getAddress != null)
        {
            getAddress.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (adView != null)
        {
            adView.resume();
        }
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        // Reads the position from the text views rather than the extras, so they include any drag
        // done before the map was ready.
        double lat = Double.valueOf(tvLat.getText().toString());
        double lng = Double.valueOf(tvLng.getText().toString());
        if (needsInit)
        {
            CameraUpdate center= CameraUpdateFactory.newLatLng(new LatLng(lat, lng));
            // The camera is centred without animation first, and only the zoom to level 16 is
            // animated.
            CameraUpdate zoom=CameraUpdateFactory.zoomTo(16);

            map.moveCamera(center);
            map.animateCamera(zoom);

            addMarker(map, lat, lng);
        }

        map.setMyLocationEnabled(true);
        map.setOnMarkerDragListener(PlaceEditMapsActivity.this);
    }

    private void addMarker(GoogleMap map, double lat, double lon)
    {
        map.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lon))
                .draggable(true));
    }

    /**
     * All three drag callbacks copy the marker position into the text views. Only the end of a
     * drag starts geocoding; the updates in between just refresh the coordinates.
     */
    @Override
    public void onMarkerDragStart(Marker marker)
    {
        LatLng position = marker.getPosition();

        tvLat.setText(String.valueOf(position.latitude));
        tvLng.setText(String.valueOf(position.longitude));
    }

    @Override
    public void onMarkerDrag(Marker marker)
    {
        LatLng position = marker.getPosition();

        tvLat.setText(String.valueOf(position.latitude));
        tvLng.setText(String.valueOf(position.longitude));
    }

    @Override
    public void onMarkerDragEnd(Marker marker)
    {
        LatLng position = marker.getPosition();

        tvLat.setText(String.valueOf(position.latitude));
        tvLng.setText(String.valueOf(position.longitude));

        if (getAddress != null)
        {
            getAddress.cancel(true);
        }
        getAddress = new GetAddressTask(PlaceEditMapsActivity.this);
        getAddress.execute(position);
    }

    /**
     * Reverse-geocodes one LatLng off the main thread and returns a formatted address, or an empty
     * string when there is none. It is an inner class, so onPostExecute writes straight to the
     * activity's tvAddress.
     */
    protected class GetAddressTask extends AsyncTask<LatLng, Void, String>
    {
        Context 	localContext;
        private LatLng				location;

        public GetAddressTask(Context context)
        {
            super();
            localContext = context;
        }

        @Override
        protected String doInBackground(LatLng... params)
        {
            // Geocoder.getFromLocation blocks, which is why it runs in doInBackground; the last
            // argument limits it to one result.
            Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());

            location = params[0];

            List<Address> addresses = null;

            try
            {
                addresses = geocoder.getFromLocation(location.latitude,
                        location.longitude, 1);
            }
            catch (IOException ioException)
            {
                Log.e(getClass().getSimpleName(),"IO Exception in Geocoder.getFromLocation()");
                ioException.printStackTrace();
                return ("");
            }
            catch (IllegalArgumentException illegalArgumentException)
            {
                String errorString = getString(R.string.illegal_argument_exception,
                        location.latitude, location.longitude);
                Log.e(getClass().getSimpleName(), errorString);
                illegalArgumentException.printStackTrace();
                return "";
            }

            String addressText = "";
            if (addresses != null && addresses.size() > 0)
            {
                Address address = addresses.get(0);

                // Fills the address_output_string template with the first address line, the
                // locality and the country name. The first line is used when there is one
                // (getMaxAddressLineIndex() is -1 for none); otherwise an empty string fills that slot.
                // With no results the text stays empty.
                addressText = getString(R.string.address_output_string,
                        address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
                        address.getLocality(),
                        address.getCountryName()
                );
            }
            return addressText;
        }

        @Override
        protected void onPostExecute(String address)
        {
            // An empty result keeps the previous address text. The view is enabled in either case.
            if (!address.equalsIgnoreCase(""))
            {
                tvAddress.setText(address);
            }
            tvAddress.setEnabled(true);

            Log.d(getClass().getSimpleName(), "address=" + address);
        }
    }
}
