/*
 * Fetches the server list from the remote API and shows it as a clickable list, with an error
 * panel and retry button when the request fails. onCreateView binds the views, hides the list and
 * starts the request. The fragment itself is the Retrofit callback: success fills the shared
 * aServer list and attaches the adapter, and failure shows the error panel. The retry button sends
 * the same request again. Each row is a ServerRowController bound to one Server.
 */
package com.solnotra.jualpulsa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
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

public class ServerFragment extends Fragment implements Callback<JsonArray>, View.OnClickListener {
    private RecyclerView rv;
    /**
     * Backs the adapter. It is filled in success and read by position in onBindViewHolder.
     */
    private ArrayList<Server> aServer;
    private ProgressBar pb;
    private LinearLayout llInfo;
    private Button btnRetry;
    private TextView tvError;
    private TextView tvInfo;


    public ServerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result =  inflater.inflate(R.layout.server_fragment, container, false);

        aServer = new ArrayList<Server>();

        rv = (RecyclerView)result.findViewById(R.id.rv);
        pb = (ProgressBar)result.findViewById(R.id.progressBar);
        llInfo = (LinearLayout)result.findViewById(R.id.llInfo);
        btnRetry = (Button)result.findViewById(R.id.btnRetry);
        tvError = (TextView)result.findViewById(R.id.textViewError);
        tvInfo = (TextView)result.findViewById(R.id.textViewInfo);

        // The list stays hidden until a response arrives.
        rv.setVisibility(View.GONE);
        getServers();
        btnRetry.setOnClickListener(this);
        return result;
    }

    @Override
    public void success(JsonArray jsonArray, Response response) {
        rv.setVisibility(View.VISIBLE);
        pb.setVisibility(View.GONE);
        llInfo.setVisibility(View.GONE);
        tvInfo.setVisibility(View.VISIBLE);


        rv.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Each JSON object must carry server_id, server_name, web_info, server_desc and no_telp. A
        // missing key makes Gson's get return null, and the chained call then throws.
        for (int i=0; i < jsonArray.size(); i++) {
            Server server = new Server();
            server.serverId = jsonArray.get(i).getAsJsonObject().get("server_id").getAsInt();
            server.serverName = jsonArray.get(i).getAsJsonObject().get("server_name").getAsString();
            server.serverUrl = jsonArray.get(i).getAsJsonObject().get("web_info").getAsString();
            server.serverDesc = jsonArray.get(i).getAsJsonObject().get("server_desc").getAsString();
            server.serverPhone = jsonArray.get(i).getAsJsonObject().get("no_telp").getAsString();

            aServer.add(server);
        }

        // Last row lets the user submit data for a new server
        Server server = new Server();
        server.serverName = "Kirim Data Server Pulsa";
        // Id 0 sets this entry apart from fetched servers. Its description and phone keep the
        // empty defaults, so the row hides those views.
        server.serverId = 0;
        aServer.add(server);

        // A new adapter is set on each success and reads aServer directly.
        rv.setAdapter(new ServerAdapter());
    }

    @Override
    public void failure(RetrofitError error) {
        rv.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);
        llInfo.setVisibility(View.VISIBLE);
        tvInfo.setVisibility(View.GONE);
        // Falls back to a fixed text when Retrofit gives no message.
        String s = (error.getMessage() == null)?"Error connection" : error.getMessage();
        tvError.setText(s);
    }

    @Override
    public void onClick(View view) {
        // Swaps the error panel for the progress bar before re-requesting. The next success or
        // failure then sets the views again.
        rv.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        llInfo.setVisibility(View.GONE);
        getServers();
    }


    /**
     * Each row gets the hosting activity as its context, which the phone link uses to start the
     * dialer.
     */
    class ServerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new ServerRowController(getActivity().getLayoutInflater().inflate(R.layout.
                    server_row, parent, false), getActivity());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((ServerRowController) viewHolder).bindModel(aServer.get(position));
        }

        @Override
        public int getItemCount() {
            return aServer.size();
        }
    }


    /**
     * Builds a fresh RestAdapter with full logging on every call. The request runs asynchronously
     * and answers through this fragment's success or failure.
     */
    private void getServers(){
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(SolnotraConstants.SOLNOTRA_SERVER)
                .build();
        restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        SolnotraInterface solnotraInterface = restAdapter.create(SolnotraInterface.class);
        solnotraInterface.getServers(this);
    }
}
