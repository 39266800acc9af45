/*
 * Holds one server row's views and shows a bound Server, hiding the description and phone when
 * they are empty. A tap on the row posts the bound Server on the default EventBus. The phone text
 * has its own listener, so tapping it opens the dialer instead.
 */
package com.solnotra.jualpulsa;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

public class ServerRowController extends RecyclerView.ViewHolder implements View.OnClickListener {
    Context ctx;
    private TextView tvServerName;
    private TextView tvServerDesc;
    private TextView tvServerPhone;

    /**
     * Replaced on each bind because RecyclerView reuses holders. Both click handlers read this
     * field at click time, so they act on the current server.
     */
    private Server server;

    ServerRowController(View row, Context c) {
        super(row);

        tvServerName = (TextView)row.findViewById(R.id.textView);
        tvServerDesc = (TextView)row.findViewById(R.id.textViewDesc);
        tvServerPhone = (TextView)row.findViewById(R.id.textViewPhone);

        this.ctx = c;
        row.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        EventBus.getDefault().post(server);
    }

    void bindModel(Server serverLocal) {
        server = serverLocal;

        tvServerName.setText(server.serverName);

        // Needs serverDesc and serverPhone to be non-null. Server defaults both to empty strings,
        // as in the extra row that has only a name.
        if ( server.serverDesc.length() == 0 ){
            tvServerDesc.setVisibility(View.GONE);
        }
        else {
            tvServerDesc.setVisibility(View.VISIBLE);
            tvServerDesc.setText(server.serverDesc);
        }

        if ( server.serverPhone.length() == 0 ){
            tvServerPhone.setVisibility(View.GONE);
        }
        else {
            tvServerPhone.setVisibility(View.VISIBLE);
            tvServerPhone.setText("Ph: " + server.serverPhone);
            tvServerPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only fills the dialer with the number; the user still places the
                    // call.
                    intent.setData(Uri.parse("tel:" + server.serverPhone));
                    ctx.startActivity(intent);
                }
            });
        }
    }
}
