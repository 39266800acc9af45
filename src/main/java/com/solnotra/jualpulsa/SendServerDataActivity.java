/*
 * Lets the user propose a new server through a form and hands the details to an email app.
 * onCreate loads a banner ad. The stop, resume and destroy callbacks pause, restart and free that
 * ad. sendEmail takes a View so it can serve as a click handler. It checks four text fields in
 * turn, reads the status spinner, builds a message body and opens an app chooser for a send
 * intent.
 */
package com.solnotra.jualpulsa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SendServerDataActivity extends AppCompatActivity {
    /**
     * These are filled by sendEmail from the form on each send and keep the last values read.
     */
    private String serverName = "";
    private String address;
    private String phone;
    private String webServer;
    private AdView adView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_data_activity);
        adView = (AdView)this.findViewById(R.id.adView);

        // The emulator and one listed device are registered as test devices, so they receive test
        // ads rather than live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("TEST_DEVICE_ID")
                .build();

        adView.loadAd(adRequest);
    }

    public void sendEmail(View v){

        EditText etWebSite = (EditText)this.findViewById(R.id.editTextWebSite);

        webServer = etWebSite.getText().toString();

        // Checks run in form order and stop at the first field that is too short, which gets a
        // toast. For example, a site of "abc.co" (6 characters) passes, while "a.com" (5) returns
        // here and the later fields are never read.
        if (webServer.length() < 6){
            Toast.makeText(this, "Maaf, alamat web site minimal 6 karakter", Toast.LENGTH_LONG).show();
            return;
        }

        EditText etServerName = (EditText)this.findViewById(R.id.editTextServerName);
        serverName = etServerName.getText().toString();
        if (serverName.length() < 4){
            Toast.makeText(this, "Maaf, Nama server pulsa minimal 4 karakter", Toast.LENGTH_LONG).show();
            return;
        }

        EditText etAddress = (EditText)this.findViewById(R.id.editTextAddress);
        address = etAddress.getText().toString();
        if (address.length() < 8){
            Toast.makeText(this, "Maaf, alamat server pulsa minimal 8 karakter", Toast.LENGTH_LONG).show();
            return;
        }

        EditText etPhone = (EditText)this.findViewById(R.id.editTextPhoneNumber);
        phone = etPhone.getText().toString();
        if (phone.length() < 8){
            Toast.makeText(this, "Maaf, telepon minimal 8 karakter", Toast.LENGTH_LONG).show();
            return;
        }

        Spinner spinner = (Spinner)this.findViewById(R.id.spinnerStatus);
        // The selected position indexes the status_user array, so the spinner's entries must
        // follow that array's order.
        int i = spinner.getSelectedItemPosition();
        String[] statusUser = getResources().getStringArray(R.array.status_user);
        String status = statusUser[i];

        // The body is one string with blank lines between the greeting, the status line, the
        // request and the four field lines.
        String emailBody = "Dengan Hormat";
        emailBody += "\n\nSaya sebagai " + status;
        emailBody += "\n\nMemohon agar ditambahkan server pulsa berikut ke pilihan server pulsa aplikasi Jual Pulsa";
        emailBody += "\n\nNama Server Pulsa: " + serverName;
        emailBody += "\nWeb Site: " + webServer;
        emailBody += "\nAlamat: " + address;
        emailBody += "\nTelepon: " + phone;
        emailBody += "\n\nTerima kasih";

        // ACTION_SEND with type message/rfc822 narrows the chooser to apps that handle email, and
        // the subject names the submitted web site.
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"sales@company.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "Tambahkan " + webServer );
        email.putExtra(Intent.EXTRA_TEXT, emailBody);
        email.setType("message/rfc822");

        startActivity(Intent.createChooser(email, "Choose an Email client :"));
    }

    @Override
    public void onDestroy() {
        // Frees the ad view when the activity ends. onStop pauses the ad and onResume restarts it,
        // so it runs only while the screen is in use.
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        if (adView != null) {
            adView.pause();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
