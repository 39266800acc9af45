package com.solnotra.jualpulsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class MessengerTest extends AppTest {

    /** Opens Transfer Saldo, whose only centre is a messenger account, fills it and presses the button. */
    private static MainActivity sendTransfer(String ymUser, String ymPwd) {
        prefs().edit().putString("pin", "1234").putString("ym_user", ymUser).putString("ym_pwd", ymPwd).apply();
        MainActivity main = setUpServer(1, "Pulsa Nusantara");
        row((RecyclerView) content(main).findViewById(R.id.rv), 2).performClick();
        LinearLayout form = (LinearLayout) content(main).findViewById(R.id.linearLayoutMain);
        ((EditText) form.getChildAt(1)).setText("081298765432");
        ((EditText) form.getChildAt(2)).setText("50000");
        content(main).findViewById(R.id.buttonProcess).performClick();
        return main;
    }

    private static YMStatusMsg item(ListView list, int position) {
        return (YMStatusMsg) list.getAdapter().getItem(position);
    }

    private static void leaveChat(MainActivity main) {
        final TextView status = (TextView) content(main).findViewById(R.id.tvStatus);
        main.onBackPressed();
        waitUntil("sign-off", () -> status.getText().toString().equals("Idle"));
    }

    @Test
    public void transactionByMessengerSendsReceivesStoresAndSendsMoreOnTheSameSession() {
        MainActivity main = sendTransfer("reseller_satu", "rahasia1");
        final ListView chat = (ListView) content(main).findViewById(android.R.id.list);
        final TextView status = (TextView) content(main).findViewById(R.id.tvStatus);
        waitUntil("sent message", () -> chat.getAdapter().getCount() == 1 && status.getText().toString().equals("Online"));
        assertEquals("TRF.081298765432.50000.1234", item(chat, 0).getMsgContent());
        assertEquals("reseller_satu", item(chat, 0).getFrom());

        YMAndroid centre = new YMAndroid("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET", "center_nusantara", "center123");
        assertTrue(centre.fetchRequestToken() && centre.fetchAccessToken() && centre.signOn());
        ArrayList<YMStatusMsg> received = new ArrayList<YMStatusMsg>();
        centre.recvMessage("0", received);
        assertEquals("TRF.081298765432.50000.1234", received.get(0).getMsgContent());
        assertEquals("reseller_satu", received.get(0).getFrom());
        assertTrue(centre.sendMessage("reseller_satu", "TRF SUKSES. Saldo 150000", new YMStatusMsg()));

        waitUntil("reply", () -> chat.getAdapter().getCount() == 2);
        assertEquals("TRF SUKSES. Saldo 150000", item(chat, 1).getMsgContent());
        assertEquals("center_nusantara", item(chat, 1).getFrom());
        assertTrue(item(chat, 1).isRecv());
        assertEquals(2, count("trn_ym"));

        ((EditText) content(main).findViewById(R.id.editTextMsg)).setText("SAL.1234");
        content(main).findViewById(R.id.buttonSend).performClick();
        waitUntil("second message", () -> chat.getAdapter().getCount() == 3);
        received.clear();
        centre.recvMessage("1", received);
        assertEquals("SAL.1234", received.get(0).getMsgContent());
        leaveChat(main);
    }

    @Test
    public void missingAccountSettingsToastAndWrongPasswordShowsTheServiceError() {
        sendTransfer("", "rahasia1");
        assertEquals("Harap masukkan YM User Anda terlebih dahulu di Settings", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        MainActivity main = sendTransfer("reseller_satu", "");
        assertEquals("Harap masukkan YM Pwd Anda terlebih dahulu di Settings", ShadowToast.getTextOfLatestToast());

        prefs().edit().putString("ym_pwd", "salah").apply();
        content(main).findViewById(R.id.buttonProcess).performClick();
        final TextView status = (TextView) content(main).findViewById(R.id.tvStatus);
        waitUntil("error", () -> status.getText().toString().contains("fetchRequestToken"));
        String error = status.getText().toString();
        assertTrue(error, error.contains("Error=InvalidPassword"));
        assertTrue(error, error.contains("ErrorDescription=Invalid ID or password for reseller_satu"));
        assertEquals(0, ((ListView) content(main).findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void messageHistoryListsTheStoredMessagesReadOnly() {
        prefs().edit().putInt("disclaimer", 1).putString("email", "budi.santoso@gmail.com").putInt("firsttime4", 0).apply();
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "insert into trn_ym (date_insert, sender, msg, is_recv) values (?,?,?,?), (?,?,?,?)",
                new Object[]{"2026/12/01 10:00:00", "reseller_satu", "SAL.1234", 0,
                        "2026/12/01 10:00:05", "center_nusantara", "Saldo 150000", 1});
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.menu_ym);
        YMActivity history = next(main, YMActivity.class);
        idle();
        ListView list = (ListView) history.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Saldo 150000", item(list, 1).getMsgContent());
        assertTrue(item(list, 1).isRecv());
        assertEquals(View.GONE, history.findViewById(R.id.buttonSend).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.editTextMsg).getVisibility());
    }
}
