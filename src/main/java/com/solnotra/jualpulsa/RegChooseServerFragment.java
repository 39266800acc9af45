/*
 * Shows a server list screen that fetches the servers from the remote API as soon as its view is
 * made. A progress bar shows while the request runs, and a failed request shows an info panel with
 * the error and a retry button. The failure callback and the retry click toggle the same views, so
 * after either one exactly one of the progress bar and the panel is visible. The list stays hidden
 * on both paths.
 */
package com.solnotra.jualpulsa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegChooseServerFragment extends Fragment implements Callback<JsonArray>, View.OnClickListener{

    private RecyclerView rv;
    private ArrayList<Server> aServer;
    private ProgressBar pb;
    private LinearLayout llInfo;
    private Button btnRetry;
    private TextView tvError, tvInfo;

    public RegChooseServerFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.server_fragment,container,false);

        aServer = new ArrayList<Server>();

        rv = (RecyclerView)result.findViewById(R.id.rv);
        pb = (ProgressBar)result.findViewById(R.id.progressBar);
        llInfo = (LinearLayout)result.findViewById(R.id.llInfo);
        btnRetry = (Button)result.findViewById(R.id.btnRetry);
        tvError = (TextView)result.findViewById(R.id.textViewError);
        tvInfo = (TextView)result.findViewById(R.id.textViewInfo);
        // The list is hidden before the first request is sent.
        rv.setVisibility(View.GONE);

        getServers();

        btnRetry.setOnClickListener(this);

        return result;
    }

    /**
     * Each call builds its own RestAdapter and queues an asynchronous getServers request, and the
     * result comes back to this fragment.
     */
    private void getServers(){
        RestAdapter m_rest = new RestAdapter.Builder()
                .setEndpoint(SolnotraConstants.SOLNOTRA_SERVER)
                .build();
        m_rest.setLogLevel(RestAdapter.LogLevel.FULL);

        SolnotraInterface solnotraInterface = m_rest.create(SolnotraInterface.class);
        solnotraInterface.getServers(this);
    }

    @Override
    public void success(JsonArray jsonElements, Response response) {
    }

    @Override
    public void failure(RetrofitError error) {
        rv.setVisibility(View.GONE);

        pb.setVisibility(View.GONE);
        llInfo.setVisibility(View.VISIBLE);
        tvInfo.setVisibility(View.GONE);
        // Falls back to a fixed text when the error carries no message.
        String errMsg = error.getMessage() == null ? "Error connection" : error.getMessage();
        tvError.setText(errMsg);
    }

    @Override
    public void onClick(View v) {
        rv.setVisibility(View.GONE);

        pb.setVisibility(View.VISIBLE);
        llInfo.setVisibility(View.GONE);
        getServers();
    }
}
