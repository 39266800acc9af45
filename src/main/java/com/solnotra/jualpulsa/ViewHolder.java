/*
 * Looks up a list row's sender, message and received-time text views once by id, so later binds
 * can reuse them.
 */
package com.solnotra.jualpulsa;

import android.view.View;
import android.widget.TextView;

public class ViewHolder{
	TextView tvFrom = null;
	TextView tvMsgContent = null;
	TextView tvTimeRecv = null;
	ViewHolder(View row) {
		tvFrom = (TextView) row.findViewById(R.id.from);
		tvMsgContent = (TextView) row.findViewById(R.id.msg);
		tvTimeRecv = (TextView) row.findViewById(R.id.timerecv);
	}
}
