/*
 * Drives server 1's main menu, as downloaded from the replacements, through walking its tree with
 * Back and filling and sending transaction SMS. It also covers the rating prompt, the interstitial
 * schedule and the server's web page. Most tests begin with setUpServer(), and the helpers below
 * read rows through row(), which lays out the menu list so that its view holders exist.
 */
package com.solnotra.jualpulsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class MainMenuTest extends AppTest {

    private static RecyclerView menu(MainActivity main) {
        return (RecyclerView) content(main).findViewById(R.id.rv);
    }

    private static String rowText(MainActivity main, int position) {
        return ((TextView) row(menu(main), position)).getText().toString();
    }

    private static String breadcrumb(MainActivity main) {
        return ((TextView) main.findViewById(R.id.textViewMenu)).getText().toString();
    }

    @Test
    public void menuTreeOpensChildrenAndBackPopsThenAsksBeforeLeaving() {
        MainActivity main = setUpServer(1, "Pulsa Nusantara");
        TextView pulsa = (TextView) row(menu(main), 0);
        // Compound drawables 0 and 2 are the left and right ones; a row with children shows both.
        assertNotNull(pulsa.getCompoundDrawables()[0]);
        assertNotNull(pulsa.getCompoundDrawables()[2]);

        pulsa.performClick();
        assertEquals("Telkomsel", rowText(main, 0));
        assertEquals("Indosat 10rb", rowText(main, 1));
        row(menu(main), 0).performClick();
        assertEquals("Telkomsel 10rb", rowText(main, 0));
        // The breadcrumb joins the path from Menu Utama with " | ", one entry per level opened.
        assertEquals("Menu Utama | Pulsa | Telkomsel", breadcrumb(main));

        main.onBackPressed();
        assertEquals("Telkomsel", rowText(main, 0));
        assertEquals("Menu Utama | Pulsa", breadcrumb(main));
        main.onBackPressed();
        assertEquals("Pulsa", rowText(main, 0));
        assertEquals("Menu Utama", breadcrumb(main));

        // At the top level, Back no longer pops a level; it asks first, and the positive button
        // finishes the activity.
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yakin akan keluar ?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    /** Opens the input form of the leaf Telkomsel 10rb, two levels down. */
    private static LinearLayout openTelkomsel10(MainActivity main) {
        // Pulsa, then Telkomsel, then Telkomsel 10rb, each at position 0 of its level.
        row(menu(main), 0).performClick();
        row(menu(main), 0).performClick();
        row(menu(main), 0).performClick();
        return (LinearLayout) content(main).findViewById(R.id.linearLayoutMain);
    }

    @Test
    public void transactionBySmsFillsTheTemplateAndSendsToTheChosenCentre() {
        prefs().edit().putString("pin", "1234").apply();
        MainActivity main = setUpServer(1, "Pulsa Nusantara");
        LinearLayout form = openTelkomsel10(main);
        AutoCompleteTextView phone = (AutoCompleteTextView) form.getChildAt(1);
        assertEquals("Nomor HP tujuan", phone.getHint().toString());
        // Child 2 of the form is the PIN field, prefilled from the pin preference.
        assertEquals("1234", ((EditText) form.getChildAt(2)).getText().toString());
        Spinner centres = (Spinner) content(main).findViewById(R.id.spinner);
        assertEquals(2, centres.getCount());
        // Picks the second of two centres and the second transaction option; idle() lets the
        // spinners' callbacks run before Process.
        centres.setSelection(1);
        ((Spinner) content(main).findViewById(R.id.spinnerTrx)).setSelection(1);
        idle();

        content(main).findViewById(R.id.buttonProcess).performClick();
        // An empty number is refused with a toast, and no SMS leaves the device.
        assertEquals("Input minimum 1 karakter", ShadowToast.getTextOfLatestToast());
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertNull(sms.getLastSentTextMessageParams());

        phone.setText("081298765432");
        content(main).findViewById(R.id.buttonProcess).performClick();
        assertEquals("081200002222", sms.getLastSentTextMessageParams().getDestinationAddress());
        // The template fields are joined by dots: S10, the number and the PIN, with the trailing 2
        // following the second spinnerTrx option; the later send below, on a reopened form, has no
        // such suffix.
        assertEquals("S10.081298765432.1234.2", sms.getLastSentTextMessageParams().getText());

        // Three Backs climb from the form to the top level, so the form is then reopened fresh.
        main.onBackPressed();
        main.onBackPressed();
        main.onBackPressed();
        prefs().edit().putBoolean("confirmation", true).apply();
        form = openTelkomsel10(main);
        phone = (AutoCompleteTextView) form.getChildAt(1);
        // The number sent before is offered as the first autocomplete suggestion.
        assertEquals("081298765432", phone.getAdapter().getItem(0));
        phone.setText("085611112222");
        content(main).findViewById(R.id.buttonProcess).performClick();
        // With confirmation on, nothing is sent until the dialog's positive button is pressed, so
        // the last SMS still carries the previous number.
        assertEquals("081298765432", sms.getLastSentTextMessageParams().getText().split("\\.")[1]);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("S10.085611112222.1234", sms.getLastSentTextMessageParams().getText());

        main.onBackPressed();
        main.onBackPressed();
        // Two Backs lead to the Pulsa level, where row 2 is a different leaf whose template starts
        // with DATA.
        row(menu(main), 2).performClick();
        form = (LinearLayout) content(main).findViewById(R.id.linearLayoutMain);
        phone = (AutoCompleteTextView) form.getChildAt(1);
        assertEquals("1234", ((EditText) form.getChildAt(2)).getText().toString());
        // A number without the leading 0 is accepted and sent as typed.
        phone.setText("81298765432");
        content(main).findViewById(R.id.buttonProcess).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("DATA.81298765432.1234", sms.getLastSentTextMessageParams().getText());
        // Each sent number is put in front of the history with a trailing comma, so the newest
        // comes first.
        assertEquals("81298765432,085611112222,081298765432,", prefs().getString("history", ""));
    }

    @Test
    public void ratingPromptOnEveryFifthLaunchUntilRatedOrRefused() {
        setUpServer(1, "Pulsa Nusantara");
        // The launch raises the counter from 4 to 5, and that fifth launch shows the prompt; 9,
        // 14, 19 and 24 below give the 10th, 15th, 20th and 25th launches.
        prefs().edit().putInt("num_of_request", 4).apply();
        launch();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mohon beri rating untuk aplikasi ini", shadowOf(rating).getMessage().toString());
        // The neutral button leaves is_rated at 0, so the prompt returns on the next fifth launch.
        rating.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(0, prefs().getInt("is_rated", 0));

        prefs().edit().putInt("num_of_request", 9).apply();
        MainActivity main = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.solnotra.jualpulsa", market.getDataString());
        // The positive button opens the Play Store page by market URI and records is_rated as 1.
        assertEquals(1, prefs().getInt("is_rated", 0));

        prefs().edit().putInt("num_of_request", 14).putInt("is_rated", 0).apply();
        // With checkActivities(true), starting an intent that no activity can handle throws, so
        // the market link fails and the app must toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Tidak dapat menemukan Google Play Store", ShadowToast.getTextOfLatestToast());

        prefs().edit().putInt("num_of_request", 19).putInt("is_rated", 0).apply();
        launch();
        // The negative button also sets is_rated to 1, after which even the 25th launch shows no
        // prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, prefs().getInt("is_rated", 0));
        ShadowAlertDialog.reset();
        prefs().edit().putInt("num_of_request", 24).apply();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Launches with the counter at launches-1, taps the leaf Cek Saldo and tells whether the ad showed. */
    private static boolean adShownOnTap(int counterBeforeLaunch) {
        // An is_rated of 1 keeps the rating dialog away, and reset() clears dialogs from earlier
        // launches, so a null latest dialog means no ad showed.
        prefs().edit().putInt("num_of_request", counterBeforeLaunch).putInt("is_rated", 1).apply();
        ShadowAlertDialog.reset();
        MainActivity main = launch();
        row(menu(main), 1).performClick();
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        if (ad == null) {
            assertNotNull(content(main).findViewById(R.id.buttonProcess));
            return false;
        }
        // While the ad is up the form is not yet built; closing it with the positive button opens
        // the form.
        assertNull(content(main).findViewById(R.id.buttonProcess));
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(content(main).findViewById(R.id.buttonProcess));
        return true;
    }

    @Test
    public void interstitialShowsAtTheScheduledInputTapsAndClosingItOpensTheForm() {
        setUpServer(1, "Pulsa Nusantara");
        // Each call relaunches with its own counter, so the five cases do not depend on one
        // another's taps.
        assertTrue(adShownOnTap(9));
        assertFalse(adShownOnTap(10));
        assertFalse(adShownOnTap(16));
        assertTrue(adShownOnTap(18));
        assertTrue(adShownOnTap(25));
    }

    @Test
    public void serverWebInfoOpensTheStoredPageOrToastsWhenNoneIsStored() {
        prefs().edit().putInt("disclaimer", 1).putString("email", "budi.santoso@gmail.com").putInt("firsttime4", 0).apply();
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.menu_web);
        // Before any server is stored, the web item only toasts; after setup it opens the server's
        // stored address in a view intent.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Maaf, info belum tersedia."));

        main = setUpServer(1, "Pulsa Nusantara");
        shadowOf(main).clickMenuItem(R.id.menu_web);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://pulsanusantara.example", web.getDataString());
    }
}
