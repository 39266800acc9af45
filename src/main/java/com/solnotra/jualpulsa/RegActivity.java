/*
 * Hosts the registration flow by swapping fragments in R.id.content as EventBus events arrive from
 * rows and child fragments. It starts with the status list. A RegEvent with status 1 asks the
 * server for a registration server and, on success, opens ServerInsertFragment; other statuses
 * open ServerFragment. Server, ServerInsertEvent and MenuEvent events each replace the content
 * with the next screen and push the old one on the back stack. The activity registers with the bus
 * in onCreate and unregisters in onDestroy, and drives the banner ad through the matching
 * lifecycle calls.
 */
package com.solnotra.jualpulsa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the Retrofit callback for the getRegServer request sent by getRegServerId, so its
 * success and failure methods receive that reply.
 */
public class RegActivity extends
        ActionBarActivity implements Callback<JsonObject>{

    /**
     * Heading above the content; handlers change its text or hide it as screens change.
     */
    private TextView tv;
    private AdView adView= null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        tv = (TextView)findViewById(R.id.textViewMenu);
        tv.setText("Status Anda saat ini ?");

        // After a configuration change the fragment manager restores the previous fragment, so
        // adding only when the container is empty avoids stacking a second status list on top.
        if(getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, new RegStatusFragment()).commit();
        }

        // Registration lets the onEventMainThread methods receive posts, and EventBus runs them on
        // the main thread, so they may touch views and fragments.
        EventBus.getDefault().register(this);

        // Look up the AdView as a resource and load a request.
        adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * The status is the id of the tapped status row: 1 needs a server lookup first, and any other
     * value goes straight to the server list.
     */
    public void onEventMainThread(RegEvent regEvent){
        if(regEvent.status == 1){
            getRegServerId();
        }else {
            tv.setVisibility(View.GONE);

            ServerFragment serverFragment = new ServerFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content, serverFragment).addToBackStack(null).commit();
        }
    }

    public void onEventMainThread(ServerInsertEvent serverInsertEvent){
        Bundle a = new Bundle();
        a.putInt(SolnotraConstants.PREFS_SERVER_ID, serverInsertEvent.serverId);
        a.putString(SolnotraConstants.SERVER_NAME, serverInsertEvent.serverName);
        ServerInsertFragment serverInsertFragment = new ServerInsertFragment();
        serverInsertFragment.setArguments(a);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, serverInsertFragment).addToBackStack(null).commit();
    }

    /**
     * A serverId of 0 leaves the in-app flow for SendServerDataActivity; any other id opens that
     * server's web fragment with its id, url and name.
     */
    public void onEventMainThread(Server server){
        Bundle a = new Bundle();
        a.putInt(SolnotraConstants.PREFS_SERVER_ID, server.serverId);
        a.putString(SolnotraConstants.SERVER_PULSA_WEB, server.serverUrl);
        a.putString(SolnotraConstants.SERVER_NAME, server.serverName);

        if(server.serverId == 0){
            Intent i = new Intent(this, SendServerDataActivity.class);
            startActivity(i);
        }else {
            ServerWebFragment serverWebFragment = new ServerWebFragment();
            serverWebFragment.setArguments(a);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, serverWebFragment).addToBackStack(null).commit();
        }

    }

    /**
     * Builds a new RestAdapter on each call and sends the request asynchronously; the reply comes
     * back to this activity's success or failure.
     */
    private void getRegServerId(){
        RestAdapter m_rest = new RestAdapter.Builder()
                .setEndpoint(SolnotraConstants.SOLNOTRA_SERVER)
                .build();
        // FULL logging writes request and response headers and bodies to the log.
        m_rest.setLogLevel(RestAdapter.LogLevel.FULL);

        SolnotraInterface solnotraInterface = m_rest.create(SolnotraInterface.class);
        solnotraInterface.getRegServer(this);
    }

    @Override
    public void onDestroy(){
        // Unregistering before destruction keeps the bus from holding and calling into a dead
        // activity.
        EventBus.getDefault().unregister(this);
        if(adView != null){
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStop(){
        // Paired with resume in onResume, so the ad view is paused while the activity is not
        // visible.
        if(adView != null){
            adView.pause();
        }
        super.onStop();
    }

    @Override
    public void onResume(){
        super.onResume();
        if(adView != null){
            adView.resume();
        }
    }

    /**
     * Opens the input form for the chosen menu in registration mode and shows the menu's name as
     * the heading.
     */
    public void onEventMainThread(MenuEvent menuEvent){
        Bundle a = new Bundle();
        a.putInt(SolnotraConstants.PARENT_ID, menuEvent.id);
        a.putString(SolnotraConstants.CMD, "registration");

        InputFragment inputFragment = new InputFragment();
        inputFragment.setArguments(a);
        // commitAllowingStateLoss lets the transaction run even after onSaveInstanceState, but
        // that change is not kept if the state is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, inputFragment).addToBackStack(null).commitAllowingStateLoss();


        tv.setText(menuEvent.menuName);
    }

    @Override
    public void success(JsonObject o, Response response) {
        // Expects server_id, server_name and menu_id in the JSON body; menu_id becomes the form's
        // parent id, and the command is fixed to registration.
        int serverId = o.get("server_id").getAsInt();
        String serverName = o.get("server_name").getAsString();

        Bundle a = new Bundle();
        a.putInt(SolnotraConstants.PREFS_SERVER_ID, serverId);
        a.putString(SolnotraConstants.CMD, "registration");
        a.putInt(SolnotraConstants.PARENT_ID, o.get("menu_id").getAsInt());
        a.putString(SolnotraConstants.SERVER_NAME, serverName);

        ServerInsertFragment serverInsertFragment = new ServerInsertFragment();
        serverInsertFragment.setArguments(a);

        // The answer can come after the activity has saved its state.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, serverInsertFragment).addToBackStack(null).commitAllowingStateLoss();

        tv.setText("");
    }

    @Override
    public void failure(RetrofitError error) {
        String errMsg = error.getMessage();
        // A null message gives the fixed connection text; otherwise a message such as "timeout"
        // becomes "timeout. Pls try again.".
        errMsg = errMsg == null ? "Error Connection. Please try again." : errMsg + ". Pls try again.";
        Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
    }
}
