/*
 * Tests transactions sent over the messenger replacement instead of SMS. A second YMAndroid client
 * signs on as the centre account, reads what the app sent and replies. waitUntil() lets the app's
 * background polling bring each reply into the chat list. The tests check that each reply appears
 * once across two sessions, that trn_ym keeps every message for the history screen, and that
 * missing or wrong account settings stop the send.
 */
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessengerTest extends AppTest {

    /** Opens Transfer Saldo, whose only centre is a messenger account, fills it and presses the button. */
    private static MainActivity sendTransfer(String ymUser, String ymPwd) {
        // ym_user and ym_pwd are the credentials the app signs on with, and pin fills the form's
        // PIN field.
        prefs().edit().putString("pin", "1234").putString("ym_user", ymUser).putString("ym_pwd", ymPwd).apply();
        MainActivity main = setUpServer(1, "Pulsa Nusantara");
        row((RecyclerView) content(main).findViewById(R.id.rv), 2).performClick();
        return transfer(main);
    }

    /** Fills the open Transfer Saldo form and presses the button. */
    private static MainActivity transfer(MainActivity main) {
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
        // Back leaves the chat and signs off; the status reads Idle only once the sign-off has
        // finished off the main thread.
        waitUntil("sign-off", () -> status.getText().toString().equals("Idle"));
    }

    /** Waits until the message is sent and the session is online. */
    private static ListView online(MainActivity main) {
        final TextView status = (TextView) content(main).findViewById(R.id.tvStatus);
        // The status reads Online only after sign-on and the first send succeed.
        waitUntil("sent message", () -> status.getText().toString().equals("Online"));
        return (ListView) content(main).findViewById(android.R.id.list);
    }

    private static List<String> contents(ListView list) {
        List<String> messages = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            messages.add(item(list, i).getMsgContent());
        }
        return messages;
    }

    /** The polls answered for the app's account before its current session began. */
    private static int pollsBefore;

    /**
     * The centre reads what came after seq and, once the app's first poll of the session has come
     * back empty, replies; returns the last sequence read.
     */
    private static int answer(YMAndroid centre, int seq, String expected, String reply) {
        ArrayList<YMStatusMsg> received = new ArrayList<YMStatusMsg>();
        // recvMessage reads from seq + 1 onward and returns the last sequence read, so each call
        // sees only newer messages; passing -1 starts from 0.
        seq = centre.recvMessage(String.valueOf(seq + 1), received);
        assertEquals(expected, received.get(received.size() - 1).getMsgContent());
        assertEquals("reseller_satu", received.get(received.size() - 1).getFrom());
        // pollsBefore is counted before the session starts, so any increase means this session has
        // already polled.
        waitUntil("the app's first poll", () -> replacements.messenger.answeredPolls("reseller_satu") > pollsBefore);
        if (reply != null) {
            // A null reply only reads, as for SAL.1234, which gets no answer.
            assertTrue(centre.sendMessage("reseller_satu", reply, new YMStatusMsg()));
        }
        return seq;
    }

    @Test
    public void transactionsInTwoSessionsGetEachDelayedReplyOnceAndTheHistoryListsThemInOrder() {
        // Counted before the first session begins, so that answer() waits for one of this
        // session's polls.
        pollsBefore = replacements.messenger.answeredPolls("reseller_satu");
        MainActivity main = sendTransfer("reseller_satu", "rahasia1");
        ListView chat = online(main);
        assertEquals(1, chat.getAdapter().getCount());
        assertEquals("reseller_satu", item(chat, 0).getFrom());

        YMAndroid centre = new YMAndroid("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET", "center_nusantara", "center123");
        // The centre signs on in the same three steps as the app: request token, access token,
        // then sign-on; && stops at the first failure.
        assertTrue(centre.fetchRequestToken() && centre.fetchAccessToken() && centre.signOn());
        int seq = answer(centre, -1, "TRF.081298765432.50000.1234", "TRF SUKSES. Saldo 150000");
        // The chat holds the sent message followed by the reply, so it has two rows.
        waitUntil("reply", () -> chat.getAdapter().getCount() == 2);
        assertEquals("TRF SUKSES. Saldo 150000", item(chat, 1).getMsgContent());
        assertEquals("center_nusantara", item(chat, 1).getFrom());
        assertTrue(item(chat, 1).isRecv());

        ((EditText) content(main).findViewById(R.id.editTextMsg)).setText("SAL.1234");
        content(main).findViewById(R.id.buttonSend).performClick();
        waitUntil("second message", () -> chat.getAdapter().getCount() == 3);
        seq = answer(centre, seq, "SAL.1234", null);
        leaveChat(main);

        // Counted again, so that answer() now waits for the second session's polls.
        pollsBefore = replacements.messenger.answeredPolls("reseller_satu");
        transfer(main);
        ListView chat2 = online(main);
        // The second chat starts with the three stored messages plus the new send, so 4; reaching
        // exactly 5 below shows the earlier reply was not delivered again.
        assertEquals(4, chat2.getAdapter().getCount());
        answer(centre, seq, "TRF.081298765432.50000.1234", "TRF SUKSES. Saldo 100000");
        waitUntil("second reply", () -> chat2.getAdapter().getCount() == 5);
        List<String> stored = Arrays.asList("TRF.081298765432.50000.1234", "TRF SUKSES. Saldo 150000", "SAL.1234",
                "TRF.081298765432.50000.1234", "TRF SUKSES. Saldo 100000");
        assertEquals(stored, contents(chat2));
        // All five messages are stored in trn_ym: three sent and two received.
        assertEquals(5, count("trn_ym"));
        leaveChat(main);

        shadowOf(main).clickMenuItem(R.id.menu_ym);
        YMActivity history = next(main, YMActivity.class);
        idle();
        ListView list = (ListView) history.findViewById(android.R.id.list);
        assertEquals(stored, contents(list));
        assertTrue(item(list, 4).isRecv());
        // The history screen's YMFragment gets no arguments, so the send button and the input
        // field are hidden.
        assertEquals(View.GONE, history.findViewById(R.id.buttonSend).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.editTextMsg).getVisibility());
        notLogged("rahasia1");
        notLogged("YOUR_CONSUMER_SECRET");
    }

    @Test
    public void missingAccountSettingsToastAndWrongPasswordShowsTheServiceError() {
        // An empty ym_user stops the send with a toast; each sendTransfer call sets up the server
        // again.
        sendTransfer("", "rahasia1");
        assertEquals("Harap masukkan YM User Anda terlebih dahulu di Settings", ShadowToast.getTextOfLatestToast());
        // reset() clears earlier toasts, so the next assertion sees only the new one.
        ShadowToast.reset();
        MainActivity main = sendTransfer("reseller_satu", "");
        assertEquals("Harap masukkan YM Pwd Anda terlebih dahulu di Settings", ShadowToast.getTextOfLatestToast());

        // A wrong password does reach the service, and the status line then shows the failed
        // step's name with the service's Error and ErrorDescription.
        prefs().edit().putString("ym_pwd", "salah").apply();
        content(main).findViewById(R.id.buttonProcess).performClick();
        final TextView status = (TextView) content(main).findViewById(R.id.tvStatus);
        waitUntil("error", () -> status.getText().toString().contains("fetchRequestToken"));
        String error = status.getText().toString();
        assertTrue(error, error.contains("Error=InvalidPassword"));
        assertTrue(error, error.contains("ErrorDescription=Invalid ID or password for reseller_satu"));
        // When sign-on fails at its first step, nothing reaches the chat list.
        assertEquals(0, ((ListView) content(main).findViewById(android.R.id.list)).getAdapter().getCount());
    }
}
