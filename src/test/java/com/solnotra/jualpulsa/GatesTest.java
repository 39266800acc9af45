/*
 * Checks the screens a user passes before reaching the main menu, along with the settings and help
 * screens around it. Each test writes the shared preferences that the gates read and launches
 * MainActivity. It then follows each activity started, through next(), and asserts toasts, stored
 * preferences and started intents.
 */
package com.solnotra.jualpulsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GatesTest extends AppTest {

    @Test
    public void freshInstallPassesDisclaimerAccountAndServerSetupBeforeTheMainMenu() {
        addGoogleAccount("budi.santoso@gmail.com");
        DisclaimerActivity disclaimer = next(launch(), DisclaimerActivity.class);
        // Pressing Lanjut while the box is unticked must only toast: the activity stays open and
        // starts nothing.
        click(disclaimer.getWindow().getDecorView(), "Lanjut");
        assertEquals("Anda harus menyetujui dan mengerti disclaimer di atas sebelum menggunakan aplikasi ini",
                ShadowToast.getTextOfLatestToast());
        assertFalse(disclaimer.isFinishing());
        assertNull(shadowOf(disclaimer).getNextStartedActivity());

        ((CheckBox) disclaimer.findViewById(R.id.checkBox1)).setChecked(true);
        click(disclaimer.getWindow().getDecorView(), "Lanjut");
        // Accepting stores disclaimer as 1, the flag with which a later launch skips this screen,
        // as the account test below relies on.
        assertEquals(1, prefs().getInt("disclaimer", 0));
        EmailActivity email = next(next(disclaimer, MainActivity.class), EmailActivity.class);
        email.findViewById(R.id.buttonOk).performClick();
        next(next(email, MainActivity.class), RegActivity.class);

        // With disclaimer and email already stored, a firsttime4 of 0 makes the launch stay on the
        // main menu and start nothing.
        prefs().edit().putInt("firsttime4", 0).apply();
        MainActivity main = launch();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(content(main).findViewById(R.id.rv) instanceof RecyclerView);
    }

    @Test
    public void accountScreenListsAccountsChecksTheNicknameAndStoresBoth() {
        addGoogleAccount("budi.santoso@gmail.com");
        addGoogleAccount("toko.sari@gmail.com");
        prefs().edit().putInt("disclaimer", 1).apply();
        EmailActivity email = next(launch(), EmailActivity.class);
        Spinner accounts = (Spinner) email.findViewById(R.id.spinnerEmail);
        assertEquals(2, accounts.getCount());
        EditText nickname = (EditText) email.findViewById(R.id.editTextName);
        assertEquals("budi.santoso", nickname.getText().toString());

        accounts.setSelection(1);
        // idle() lets the spinner's selection callback run, which refills the nickname from the
        // newly selected account.
        idle();
        assertEquals("toko.sari", nickname.getText().toString());
        nickname.setText("sari");
        email.findViewById(R.id.buttonOk).performClick();
        // The four-letter "sari" is refused, and the stored email stays empty, so nothing is saved
        // on a failed check.
        assertEquals("Nickname minimal 5 karakter", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("email", ""));

        nickname.setText("sari_pulsa");
        email.findViewById(R.id.buttonOk).performClick();
        assertEquals("toko.sari@gmail.com", prefs().getString("email", ""));
        assertEquals("sari_pulsa", prefs().getString("nickname", ""));
        next(email, MainActivity.class);

        // The saved account has left the device since: the saved nickname stays.
        AccountManager.get(email).removeAccountExplicitly(new Account("toko.sari@gmail.com", "com.google"));
        // A new account screen opened after the saved account is removed must keep the saved
        // nickname, rather than deriving one from a remaining account.
        EmailActivity again = start(EmailActivity.class, new Intent(email, EmailActivity.class));
        idle();
        assertEquals("sari_pulsa", ((EditText) again.findViewById(R.id.editTextName)).getText().toString());
    }

    @Test
    public void noAccountToastsAndOpensAddAccount() {
        prefs().edit().putInt("disclaimer", 1).apply();
        EmailActivity email = next(launch(), EmailActivity.class);
        // With no Google account the screen toasts, opens the system add-account screen and
        // finishes itself.
        assertEquals("Anda belum punya akun Google di perangkat ini. Silahkan tambahkan akun.", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(email).getNextStartedActivity().getAction());
        assertTrue(email.isFinishing());
    }

    @Test
    public void settingsSetPinAndConfirmationThatTheInputFormUses() {
        MainActivity main = setUpServer(1, "Pulsa Nusantara");
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        EditPreferences settings = next(main, EditPreferences.class);
        ((EditTextPreference) settings.findPreference("pin")).setText("4321");
        ((CheckBoxPreference) settings.findPreference("confirmation")).setChecked(true);

        // The preferences set through the settings screen are read when the form opens: row 1 is a
        // leaf, and child 1 of its form is the PIN field filled from pin.
        row((RecyclerView) content(main).findViewById(R.id.rv), 1).performClick();
        LinearLayout form = (LinearLayout) content(main).findViewById(R.id.linearLayoutMain);
        assertEquals("4321", ((EditText) form.getChildAt(1)).getText().toString());
        content(main).findViewById(R.id.buttonProcess).performClick();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // With confirmation on, Process first shows the assembled SMS, here SAL.4321 from the
        // template and the PIN, plus the centre number.
        assertEquals("Yakin akan kirim sms: SAL.4321 ke 081200001111 ?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void helpShowsHowToUseAndAboutOpensTheDisclaimer() {
        prefs().edit().putInt("disclaimer", 1).putString("email", "budi.santoso@gmail.com").putInt("firsttime4", 0).apply();
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.menu_petunjuk);
        // The help item opens SubActivity, whose WebInfoFragment loads the bundled howtouse.html
        // asset.
        SubActivity help = next(main, SubActivity.class);
        idle();
        WebView page = (WebView) help.findViewById(R.id.webViewInfo);
        assertEquals("file:///android_asset/howtouse.html", shadowOf(page).getLastLoadedUrl());

        // About opens the disclaimer again and finishes the main screen.
        shadowOf(main).clickMenuItem(R.id.action_about);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(DisclaimerActivity.class.getName(), about.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
