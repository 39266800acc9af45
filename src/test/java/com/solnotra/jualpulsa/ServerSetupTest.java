/*
 * Robolectric tests follow server setup in RegActivity: an option on the first list leads to the
 * server list from the backend, then a server's web page, the download of its menus and finally
 * MainActivity. Other tests cover the backend failing and a retry, an unknown server id, the
 * send-server-data form that hands an email to a chooser, registration through a downloaded form,
 * and a launch that syncs the downline server. Backend failure is switched with
 * replacements.backend.setDown and is switched back in finally blocks. RegActivity swaps the
 * fragment in its content area, so views are looked up again through content(reg) after each step.
 */
package com.solnotra.jualpulsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import de.greenrobot.event.EventBus;

public class ServerSetupTest extends AppTest {

    @Test
    public void serverListWebPageAndDownloadOpenTheMainMenu() {
        RegActivity reg = throughGates();
        // The fourth row of the first list leads to the server list.
        row((RecyclerView) content(reg).findViewById(R.id.rv), 3).performClick();

        // Looked up again because the content area has changed.
        final RecyclerView servers = (RecyclerView) content(reg).findViewById(R.id.rv);
        waitUntil("server list", () -> servers.getVisibility() == View.VISIBLE);
        assertEquals(3, servers.getAdapter().getItemCount());
        View first = row(servers, 0);
        assertEquals("Pulsa Nusantara", ((TextView) first.findViewById(R.id.textView)).getText().toString());
        assertEquals("Server pulsa semua operator", ((TextView) first.findViewById(R.id.textViewDesc)).getText().toString());
        // Tapping the phone number opens the dialer. getNextStartedActivity removes that intent
        // from the queue, so next later finds MainActivity.
        first.findViewById(R.id.textViewPhone).performClick();
        Intent dial = shadowOf(reg).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0211234567", dial.getDataString());
        // The last of the three rows is the entry that the send-server-data test taps to open its
        // form.
        assertEquals("Kirim Data Server Pulsa", ((TextView) row(servers, 2).findViewById(R.id.textView)).getText().toString());

        // Tapping a server loads its web site in the WebView.
        first.performClick();
        WebView web = (WebView) content(reg).findViewById(R.id.webView);
        assertEquals("http://pulsanusantara.example", shadowOf(web).getLastLoadedUrl());
        // Starts the menu download. The button reads Lanjut > once it is done.
        content(reg).findViewById(R.id.buttonNext).performClick();

        final Button next = (Button) content(reg).findViewById(R.id.buttonNext);
        waitUntil("menu download", () -> next.getText().toString().equals("Lanjut >"));
        // Row counts in each table after the first server's download.
        assertEquals(1, count("servers"));
        assertEquals(3, count("gateway"));
        assertEquals(9, count("menu"));
        assertEquals(1, count("menu_gateway"));
        assertEquals(7, count("format_msg"));
        assertEquals(5, count("menu_child"));
        assertEquals(12, count("menu_input"));
        next.performClick();

        MainActivity main = next(reg, MainActivity.class);
        assertEquals("Pulsa Nusantara", main.getTitle().toString());
        RecyclerView menu = (RecyclerView) content(main).findViewById(R.id.rv);
        assertEquals(3, menu.getAdapter().getItemCount());
        // Each menu row is itself a TextView.
        assertEquals("Pulsa", ((TextView) row(menu, 0)).getText().toString());
        assertEquals("Transfer Saldo", ((TextView) row(menu, 2)).getText().toString());
    }

    @Test
    public void backendDownShowsErrorAndRetryAndUnknownServerShowsItsMessage() {
        // Only the disclaimer and the email are set, so launch opens RegActivity.
        prefs().edit().putInt("disclaimer", 1).putString("email", "budi.santoso@gmail.com").apply();
        RegActivity reg = next(launch(), RegActivity.class);
        replacements.backend.setDown(true);
        try {
            // The backend is down before the tap, so the list request fails and the error panel
            // shows the 503 status.
            row((RecyclerView) content(reg).findViewById(R.id.rv), 1).performClick();
            final View info = content(reg).findViewById(R.id.llInfo);
            waitUntil("error", () -> info.getVisibility() == View.VISIBLE);
            assertTrue(((TextView) info.findViewById(R.id.textViewError)).getText().toString().startsWith("503"));
        } finally {
            replacements.backend.setDown(false);
        }
        // Retry runs after the backend is back up and loads the list.
        content(reg).findViewById(R.id.btnRetry).performClick();
        final RecyclerView servers = (RecyclerView) content(reg).findViewById(R.id.rv);
        waitUntil("server list", () -> servers.getVisibility() == View.VISIBLE);
        assertEquals(3, servers.getAdapter().getItemCount());

        replacements.backend.setDown(true);
        try {
            // Posting a ServerInsertEvent on the default EventBus starts a download for server 2
            // without tapping a row. While the backend is down the download fails and enables the
            // button labelled Retry.
            ServerInsertEvent download = new ServerInsertEvent();
            download.serverId = 2;
            download.serverName = "Mega Pulsa";
            EventBus.getDefault().post(download);
            final Button retry = (Button) content(reg).findViewById(R.id.buttonNext);
            waitUntil("failed download", () -> retry.isEnabled());
            assertEquals("Retry", retry.getText().toString());
        } finally {
            replacements.backend.setDown(false);
        }
        final Button retry = (Button) content(reg).findViewById(R.id.buttonNext);
        // With the backend back up the retry downloads server 2, which has 3 menus where server 1
        // had 9.
        retry.performClick();
        waitUntil("download on retry", () -> retry.getText().toString().equals("Lanjut >"));
        assertEquals(3, count("menu"));

        // Id 99 is unknown to the backend, as the wait label for status 0 reflects: the status
        // text names the id, the button goes back to Retry, and the menu count stays at 3.
        ServerInsertEvent unknown = new ServerInsertEvent();
        unknown.serverId = 99;
        unknown.serverName = "Tidak Ada";
        EventBus.getDefault().post(unknown);
        final Button again = (Button) content(reg).findViewById(R.id.buttonNext);
        waitUntil("status 0", () -> again.getText().toString().equals("Retry"));
        assertEquals("Server 99 tidak dikenal", ((TextView) content(reg).findViewById(R.id.textViewStatus)).getText().toString());
        assertEquals(3, count("menu"));
    }

    @Test
    public void sendServerDataChecksEachFieldAndHandsAnEmailToTheChooser() {
        prefs().edit().putInt("disclaimer", 1).putString("email", "budi.santoso@gmail.com").apply();
        RegActivity reg = next(launch(), RegActivity.class);
        row((RecyclerView) content(reg).findViewById(R.id.rv), 2).performClick();
        final RecyclerView servers = (RecyclerView) content(reg).findViewById(R.id.rv);
        waitUntil("server list", () -> servers.getVisibility() == View.VISIBLE);
        row(servers, 2).performClick();
        SendServerDataActivity send = next(reg, SendServerDataActivity.class);
        View screen = send.getWindow().getDecorView();

        // Parallel arrays in the order the form checks its fields. Each pass makes one field too
        // short, expects its refusal and no started activity, then fills it validly so the next
        // check is reached. For example, "pulsa" has 5 characters, under the 6 the web site needs.
        int[] ids = {R.id.editTextWebSite, R.id.editTextServerName, R.id.editTextAddress, R.id.editTextPhoneNumber};
        String[] tooShort = {"pulsa", "Pul", "Jl. M 1", "0221234"};
        String[] valid = {"www.pulsaku.example", "Pulsaku", "Jl. Merdeka 1", "0221234567"};
        String[] refusals = {"Maaf, alamat web site minimal 6 karakter", "Maaf, Nama server pulsa minimal 4 karakter",
                "Maaf, alamat server pulsa minimal 8 karakter", "Maaf, telepon minimal 8 karakter"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) send.findViewById(ids[i])).setText(tooShort[i]);
            click(screen, "Kirim");
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(send).getNextStartedActivity());
            ((EditText) send.findViewById(ids[i])).setText(valid[i]);
        }
        ((Spinner) send.findViewById(R.id.spinnerStatus)).setSelection(1);
        click(screen, "Kirim");

        // The chooser wraps the email in EXTRA_INTENT. The subject is built from the web site
        // entered.
        Intent chooser = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sales@company.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Tambahkan www.pulsaku.example", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Saya sebagai Karyawan Server Pulsa"));
        assertTrue(body, body.contains("Telepon: 0221234567"));
    }

    @Test
    public void registrationDownloadsTheFormRegistersAndOpensTheMainMenu() {
        RegActivity reg = throughGates();
        // The first row is registration.
        row((RecyclerView) content(reg).findViewById(R.id.rv), 0).performClick();
        // The user leaves the app before the registration server comes, and comes back.
        controller(reg).pause().stop();
        // The wait happens while RegActivity is stopped, so the switch to ServerInsertFragment
        // must go through with the screen in the background.
        waitUntil("registration server", () -> reg.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ServerInsertFragment);
        controller(reg).restart().resume();
        final Button next = (Button) content(reg).findViewById(R.id.buttonNext);
        waitUntil("registration server's menus", () -> next.getText().toString().equals("Lanjut >"));

        // The first time the user leaves the form before the answer.
        for (boolean leave : new boolean[] {true, false}) {
            next.performClick();
            LinearLayout form = (LinearLayout) content(reg).findViewById(R.id.linearLayoutMain);
            // The transaction row is hidden on the registration form.
            assertEquals(View.GONE, content(reg).findViewById(R.id.tableRowTrx).getVisibility());
            ((EditText) form.getChildAt(1)).setText("Budi");
            ((EditText) form.getChildAt(2)).setText("081234567890");
            ((EditText) form.getChildAt(3)).setText("Jl. Merdeka 1");
            int before = replacements.backend.registrations.size();
            content(reg).findViewById(R.id.buttonProcess).performClick();
            if (leave) {
                reg.onBackPressed();
            }
            waitUntil("registration", () -> replacements.backend.registrations.size() > before);
        }
        Map<String, String> kept = replacements.backend.registrations.get(replacements.backend.registrations.size() - 1);
        assertEquals("REG.Budi.081234567890.Jl. Merdeka 1", kept.get("msg"));
        assertEquals("190", kept.get("menu_id"));
        assertEquals("budi.santoso@gmail.com", kept.get("email"));
        // The thanks names the part of the stored email before the @ sign.
        waitUntil("answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Terima kasih budi.santoso, data Anda sudah kami terima", ShadowToast.getTextOfLatestToast());

        MainActivity main = next(reg, MainActivity.class);
        assertEquals("Pulsa Nusantara", main.getTitle().toString());
        // A second launch opens nothing else and does not finish, so the main menu is now where
        // the app starts.
        MainActivity again = launch();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
        notLogged("081234567890");
    }

    @Test
    public void fullLaunchSyncsTheDownlineServerUntilTheBackendAnswersStatusOne() {
        // server_id 2 with email_server_set 0 leaves the sync pending. The app sets the flag to 1
        // once the backend answers, and the last downline record holds the email and the id as the
        // string 2.
        prefs().edit().putInt("disclaimer", 1).putString("email", "sari.dewi@gmail.com").putString("nickname", "sari.dewi")
                .putInt("firsttime4", 0).putInt("server_id", 2).putInt("email_server_set", 0).apply();
        launch();
        waitUntil("sync", () -> prefs().getInt("email_server_set", 0) == 1);
        Map<String, String> kept = replacements.backend.downlineServers.get(replacements.backend.downlineServers.size() - 1);
        assertEquals("sari.dewi@gmail.com", kept.get("email"));
        assertEquals("2", kept.get("server_id"));
    }
}
