/*
 * Robolectric tests drive the My place screen (SuperLocationActivity): a new place starts from a
 * GPS fix, an existing place is updated and then deleted, the summary is edited in
 * EditTextActivity, the position is moved on the map in PlaceEditMapsActivity, and a failed load
 * is reported. DeviceGeocoder answers every geocoding lookup from one static list that addressIs
 * replaces, and fix sends a GPS location through the shadow LocationManager, so a test sets the
 * address before the fix or drag that triggers a lookup. Places are JsonObjects in
 * replacements.places.places; seedPlace adds them and kept reads them back by added_email.
 */
package com.solnotra.jualpulsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Config(shadows = PlaceTest.DeviceGeocoder.class)
public class PlaceTest extends AppTest {

    /** The device's geocoding service: every Geocoder the app makes answers the address set here. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so every Geocoder the app creates shares it. It keeps its value from one test to
         * the next, so each test that needs an address assigns its own; while it is empty every
         * lookup returns an empty list.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The result is capped at maxResults. For example, one stored address and maxResults 5
            // gives min(5, 1) = 1 element, and an empty list gives subList(0, 0).
            return addresses.subList(0, Math.min(maxResults, addresses.size()));
        }
    }

    /**
     * Runs before the screen opens, so the fix and the address are already in place when the
     * screen asks for them.
     */
    private static void deviceAt(double lat, double lng, String street, String city) {
        fix(lat, lng);
        addressIs(street, city);
    }

    /** The app may use the GPS, which is on. */
    private static LocationManager gpsOn() {
        Context app = RuntimeEnvironment.getApplication();
        // Without the fine location grant the app could not receive fixes from the GPS provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    /** The GPS finds the device at the position. */
    private static void fix(double lat, double lng) {
        LocationManager lm = gpsOn();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix is stamped with the current wall-clock time.
        location.setTime(System.currentTimeMillis());
        // The shadow delivers this location to the listeners registered on the manager and keeps
        // it as the last known location.
        shadowOf(lm).simulateLocation(location);
    }

    private static void addressIs(String street, String city) {
        Address address = new Address(Locale.getDefault());
        // The screen shows street, city and country joined by spaces, as the address assertions in
        // these tests expect.
        address.setAddressLine(0, street);
        address.setAddressLine(1, city);
        address.setLocality(city);
        address.setCountryName("Indonesia");
        // Replaces the whole list, so only the latest address is returned.
        DeviceGeocoder.addresses = Collections.singletonList(address);
    }

    /** Opens My place from the main menu's options, for a user past the gates. */
    private static SuperLocationActivity startMyPlace(String email) {
        // The preferences give the user an email and a nickname, so launch opens the main menu
        // instead of an earlier screen.
        prefs().edit().putInt("disclaimer", 1).putString("email", email).putString("nickname", "tokosaya")
                .putInt("firsttime4", 0).apply();
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.menu_superlocation);
        return next(main, SuperLocationActivity.class);
    }

    /** Opens My place and waits until the user's place is loaded. */
    private static SuperLocationActivity openMyPlace(String email) {
        SuperLocationActivity place = startMyPlace(email);
        final Button ok = (Button) place.findViewById(R.id.buttonOk);
        // The OK label stays empty until the user's place has loaded, then reads Tambah (add) or
        // Ubah (update), so any text at all marks the load as finished.
        waitUntil("place loaded", () -> ok.getText().length() > 0);
        return place;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Linear search on added_email that returns the first match. Null means no place is stored for
     * that email.
     */
    private static JsonObject kept(String email) {
        for (JsonObject place : replacements.places.places) {
            if (place.get("added_email").getAsString().equals(email)) {
                return place;
            }
        }
        return null;
    }

    @Test
    public void newPlaceStartsFromTheLocationChecksFieldsAndIsAdded() {
        deviceAt(-6.2, 106.8, "Jl. Sudirman 5", "Jakarta");
        final SuperLocationActivity place = openMyPlace("andi.baru@gmail.com");
        // No place is stored for this email, so the screen is in add mode: the add label shows and
        // the delete button is hidden.
        assertEquals("Tambah", text(place, R.id.buttonOk));
        assertEquals(View.GONE, place.findViewById(R.id.buttonDelete).getVisibility());
        // The fix reaches the fields after the load, so the test waits. The address field then
        // holds the geocoded street, city and country.
        waitUntil("location", () -> text(place, R.id.textViewLat).equals("-6.2"));
        assertEquals("106.8", text(place, R.id.textViewLng));
        assertEquals("Jl. Sudirman 5 Jakarta Indonesia", text(place, R.id.editTextAddress));

        // Each row pairs the title typed with the toast expected. "Toko" has 4 characters and
        // fails the title check. "Toko Andi" passes it, and the still-empty summary is refused
        // next, which shows that the title is checked before the summary.
        String[][] refused = {{"Toko", "Judul minimal 5 karakter"}, {"Toko Andi", "Keterangan minimal 5 karakter"}};
        type(place, R.id.editTextTitle, refused[0][0]);
        place.submitPlace(place.findViewById(R.id.buttonOk));
        assertEquals(refused[0][1], ShadowToast.getTextOfLatestToast());
        type(place, R.id.editTextTitle, refused[1][0]);
        place.submitPlace(place.findViewById(R.id.buttonOk));
        assertEquals(refused[1][1], ShadowToast.getTextOfLatestToast());
        type(place, R.id.editTextSummary, "Jual pulsa semua operator");
        // "Jl." is 3 characters, under the 5 the address check needs.
        type(place, R.id.editTextAddress, "Jl.");
        place.submitPlace(place.findViewById(R.id.buttonOk));
        assertEquals("Alamat minimal 5 karakter", ShadowToast.getTextOfLatestToast());
        // None of the refused submits stored a place.
        assertNull(kept("andi.baru@gmail.com"));

        type(place, R.id.editTextAddress, "Jl. Sudirman 5 Jakarta");
        type(place, R.id.editTextPhoneNumber, "0812000111");
        type(place, R.id.editTextUrl, "tokoandi.example");
        type(place, R.id.editTextContactEmail, "andi@tokoandi.example");
        // Ticking the checkbox enables the expiry date button.
        place.findViewById(R.id.checkBox).performClick();
        assertTrue(place.findViewById(R.id.buttonExpired).isEnabled());
        place.findViewById(R.id.buttonExpired).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 5 is June and the button then shows month
        // 06.
        picker.updateDate(2027, 5, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the queued UI work run, so the button text has been updated before it is read.
        idle();
        assertEquals("2027-06-30", text(place, R.id.buttonExpired));

        place.submitPlace(place.findViewById(R.id.buttonOk));
        // The screen finishes only after the store has accepted the place, so finishing marks the
        // add as done.
        waitUntil("added", () -> place.isFinishing());
        assertEquals("Lokasi sudah ditambahkan", ShadowToast.getTextOfLatestToast());
        JsonObject kept = kept("andi.baru@gmail.com");
        assertEquals("Toko Andi", kept.get("title").getAsString());
        assertEquals("Jual pulsa semua operator", kept.get("summary").getAsString());
        assertEquals("Jl. Sudirman 5 Jakarta", kept.get("address").getAsString());
        assertEquals("0812000111", kept.get("phone").getAsString());
        assertEquals("tokoandi.example", kept.get("url").getAsString());
        assertEquals("andi@tokoandi.example", kept.get("contact_email").getAsString());
        assertEquals(-6.2, kept.get("lat").getAsDouble(), 0);
        assertEquals(106.8, kept.get("lng").getAsDouble(), 0);
        // The ticked checkbox is stored as 1.
        assertEquals(1, kept.get("used_expired").getAsInt());
        assertEquals("2027-06-30", kept.get("date_expired").getAsString());
    }

    private static void seedPlace(String email) {
        JsonObject place = new JsonObject();
        // Ids follow the list size, so each seeded place gets a different id. For example, with
        // two places already listed the new one gets 502.
        place.addProperty("id_place", 500 + replacements.places.places.size());
        place.addProperty("added_email", email);
        place.addProperty("title", "Toko Budi Cell");
        place.addProperty("address", "Jl. Pemuda 10 Semarang");
        place.addProperty("summary", "Pulsa dan paket data");
        place.addProperty("phone", "0248765432");
        place.addProperty("url", "budicell.example");
        place.addProperty("contact_email", "budi@budicell.example");
        place.addProperty("lat", -6.98);
        place.addProperty("lng", 110.41);
        // Because this is 0, the expiry button is disabled when the place loads, even though the
        // date is shown.
        place.addProperty("used_expired", 0);
        place.addProperty("date_expired", "2027-01-31");
        replacements.places.places.add(place);
    }

    @Test
    public void existingPlaceShowsInUpdateModeAndIsUpdatedThenDeleted() {
        seedPlace("budi.lama@gmail.com");
        final SuperLocationActivity place = openMyPlace("budi.lama@gmail.com");
        // A stored place opens in update mode with the delete button visible.
        assertEquals("Ubah", text(place, R.id.buttonOk));
        assertEquals(View.VISIBLE, place.findViewById(R.id.buttonDelete).getVisibility());
        assertEquals("Toko Budi Cell", text(place, R.id.editTextTitle));
        assertEquals("-6.98", text(place, R.id.textViewLat));
        assertEquals("2027-01-31", text(place, R.id.buttonExpired));
        assertFalse(place.findViewById(R.id.buttonExpired).isEnabled());

        type(place, R.id.editTextTitle, "Toko Budi Cell 2");
        place.submitPlace(place.findViewById(R.id.buttonOk));
        waitUntil("updated", () -> place.isFinishing());
        assertEquals("Lokasi sudah diubah", ShadowToast.getTextOfLatestToast());
        assertEquals("Toko Budi Cell 2", kept("budi.lama@gmail.com").get("title").getAsString());

        // Reopening the screen reads the place back from the store, which proves that the update
        // was kept.
        final SuperLocationActivity again = openMyPlace("budi.lama@gmail.com");
        assertEquals("Toko Budi Cell 2", text(again, R.id.editTextTitle));
        // Delete goes through the same submitPlace handler; the view passed in decides the action.
        again.submitPlace(again.findViewById(R.id.buttonDelete));
        waitUntil("deleted", () -> again.isFinishing());
        assertEquals("Lokasi sudah dihapus", ShadowToast.getTextOfLatestToast());
        assertNull(kept("budi.lama@gmail.com"));
    }

    @Test
    public void touchingTheSummaryEditsItInTheEditorAndTakesItBack() {
        seedPlace("citra.edit@gmail.com");
        SuperLocationActivity place = openMyPlace("citra.edit@gmail.com");
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the summary is enough to start the editor.
        place.findViewById(R.id.editTextSummary).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        EditTextActivity editor = next(place, EditTextActivity.class);
        EditText field = (EditText) editor.findViewById(R.id.editText);
        assertEquals("Pulsa dan paket data", field.getText().toString());
        field.setText("Pulsa, paket data\ndan token listrik");
        click(editor.getWindow().getDecorView(), "OK");
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Robolectric does not deliver results by itself, so the editor's result code and intent
        // are handed to the place screen here. The assertion below shows the newline survives the
        // round trip.
        shadowOf(place).receiveResult(new Intent(place, EditTextActivity.class), shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
        assertEquals("Pulsa, paket data\ndan token listrik", text(place, R.id.editTextSummary));
    }

    @Test
    public void mapOpensAtThePlaceAndADraggedMarkerReturnsItsPositionAndAddress() {
        seedPlace("dewi.peta@gmail.com");
        SuperLocationActivity place = openMyPlace("dewi.peta@gmail.com");
        click(place.getWindow().getDecorView(), "Peta");
        // Peeking leaves the intent queued, so next can still take it. toMap then serves as the
        // request intent for both map results.
        Intent toMap = shadowOf(place).peekNextStartedActivity();
        final PlaceEditMapsActivity maps = next(place, PlaceEditMapsActivity.class);
        assertEquals("Toko Budi Cell", text(maps, R.id.textViewTitle));
        // A one-element array lets the lambda hand the map out.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Runs the getMapAsync callback before the map is read.
        idle();
        // Camera and marker start at the seeded place's coordinates.
        assertEquals(-6.98, map[0].getCameraTarget().latitude, 0);
        Marker marker = map[0].getMarkers().get(0);
        assertEquals(-6.98, marker.getPosition().latitude, 0);
        assertEquals(110.41, marker.getPosition().longitude, 0);

        // Set before the drag, so the lookup that follows the drag returns the new street.
        addressIs("Jl. Pandanaran 2", "Semarang");
        map[0].dragMarker(marker, new LatLng(-6.99, 110.42));
        // Latitude changes at once, but the address comes from an asynchronous lookup and is
        // waited for.
        assertEquals("-6.99", text(maps, R.id.textViewLat));
        waitUntil("address", () -> text(maps, R.id.textViewAddress).equals("Jl. Pandanaran 2 Semarang Indonesia"));
        click(maps.getWindow().getDecorView(), "OK");
        shadowOf(place).receiveResult(toMap, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        assertEquals("-6.99", text(place, R.id.textViewLat));
        assertEquals("110.42", text(place, R.id.textViewLng));
        assertEquals("Jl. Pandanaran 2 Semarang Indonesia", text(place, R.id.editTextAddress));

        click(place.getWindow().getDecorView(), "Peta");
        PlaceEditMapsActivity cancelled = next(place, PlaceEditMapsActivity.class);
        // Cancelling returns a result that leaves the position and address from the earlier OK
        // unchanged.
        click(cancelled.getWindow().getDecorView(), "Batal");
        shadowOf(place).receiveResult(toMap, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
        assertEquals("-6.99", text(place, R.id.textViewLat));
        assertEquals("Jl. Pandanaran 2 Semarang Indonesia", text(place, R.id.editTextAddress));
    }

    @Test
    public void aFailedLoadIsShownAndAFixThatComesAfterTheMapScreenStillFillsANewPlace() {
        // With the places store down the load fails: the screen finishes and the toast starts with
        // the 503 status. The finally block brings the store back up for the rest of the test.
        replacements.places.setDown(true);
        try {
            SuperLocationActivity failed = startMyPlace("eko.gagal@gmail.com");
            waitUntil("failure", () -> failed.isFinishing());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("503"));
        } finally {
            replacements.places.setDown(false);
        }

        // GPS is on but has no fix yet, so latitude reads 0.0 for this new place.
        gpsOn();
        addressIs("Jl. Malioboro 3", "Yogyakarta");
        final SuperLocationActivity place = openMyPlace("eko.baru@gmail.com");
        assertEquals("0.0", text(place, R.id.textViewLat));
        click(place.getWindow().getDecorView(), "Peta");
        // The place screen is stopped while the map screen is open and resumed after the map
        // screen is cancelled. A fix that arrives only after the return must still fill the
        // latitude and the geocoded address.
        controller(place).pause().stop();
        PlaceEditMapsActivity maps = next(place, PlaceEditMapsActivity.class);
        click(maps.getWindow().getDecorView(), "Batal");
        controller(place).restart().resume();
        fix(-7.79, 110.36);
        waitUntil("location", () -> text(place, R.id.textViewLat).equals("-7.79"));
        assertEquals("Jl. Malioboro 3 Yogyakarta Indonesia", text(place, R.id.editTextAddress));
        notLogged("tokosaya");
    }
}
