/*
 * Shows a chat list of messages stored in the trn_ym table. When its arguments carry a message, it
 * sends that message to ymCenter and then keeps listening for replies. onActivityCreated loads the
 * stored rows into ymList behind YMListMsgAdapter. onStart reads the login from default
 * preferences and the message from the arguments, then either hides the send controls, re-enables
 * them, or calls sendProcess once. sendProcess starts YMSend if ymAndroid is already signed on;
 * otherwise it starts YMTask, which signs on, sends and polls until cancelled. YMTask's background
 * thread hands new messages to the UI thread through the shared ymMsgTemp list, and onPause
 * cancels that task.
 */
package com.solnotra.jualpulsa;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class YMFragment extends ListFragment implements View.OnClickListener {

	private final String							strConsumerSecret	= "YOUR_CONSUMER_SECRET";
	/**
	 * sms comes from the "arg_sms" argument, and an empty value hides the send controls in
	 * onStart. ymCenter is the recipient of every send.
	 */
	private String									sms					= "", ymCenter = "";
	private SQLiteDatabase							db;
	/**
	 * Set just before the first automatic send and saved in the instance state, so recreating the
	 * view does not send the same argument message twice.
	 */
	private boolean									alreadySent;

	private String									ymUser = "", ymPwd = "";
	private YMAndroid								ymAndroid;
	private TextView								tvStatus			= null;
	/**
	 * Backs the adapter, so adapter.add also grows this list.
	 */
	private ArrayList<YMStatusMsg>					ymList				= null;
	/**
	 * Queue filled by YMTask's background thread and drained by its onProgressUpdate. It is
	 * created in onActivityCreated, so it exists before any task can lock on it.
	 */
	private ArrayList<YMStatusMsg>					ymMsgTemp			= null;
	private YMListMsgAdapter						ymListMsgAdapter;
	/**
	 * Holds only the polling task, so onPause can cancel it. YMSend is never stored here.
	 */
	private YMTask									ymTask				= null;
	private EditText								etMsg				= null;
	private Button									btnSend				= null;

	public YMFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.ym_fragment, container, false);

		tvStatus = (TextView) rootView.findViewById(R.id.tvStatus);
		etMsg = (EditText) rootView.findViewById(R.id.editTextMsg);
		btnSend = (Button) rootView.findViewById(R.id.buttonSend);
		btnSend.setOnClickListener(this);
		// Keeps this instance, with ymAndroid, alreadySent and the task fields, across
		// configuration changes, so a signed-on session can be reused.
		this.setRetainInstance(true);

		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null)
			alreadySent = savedInstanceState.getBoolean("alreadySent");
		Log.d(getClass().getSimpleName(), "onActivityCreated");

		ymList = new ArrayList<YMStatusMsg>();
		// One writable handle, used later by both tasks for inserts and pruning.
		db = DBHelper.getInstance(getActivity()).getWritableDatabase();
		String sql = "select * from trn_ym";
		Cursor c = db.rawQuery(sql, null);
		// The loop runs getCount times from the first row, so an empty table adds nothing. Rows
		// come back in table order, because the query has no ORDER BY.
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			YMStatusMsg ymTemp = new YMStatusMsg();
			ymTemp.setFrom(c.getString(c.getColumnIndex("sender")));
			ymTemp.setTimeRecv(c.getString(c.getColumnIndex("date_insert")));
			ymTemp.setMsgContent(c.getString(c.getColumnIndex("msg")));
			// is_recv is stored as 1 for received and 0 for sent.
			ymTemp.setRecv(c.getInt(c.getColumnIndex("is_recv")) == 1);
			ymList.add(ymTemp);
			c.moveToNext();
		}
		c.close();

		ymMsgTemp = new ArrayList<YMStatusMsg>();
		ymListMsgAdapter = new YMListMsgAdapter(getActivity(), R.layout.row_ym, ymList);
		setListAdapter(ymListMsgAdapter);
		// Scrolls to the last loaded row.
		setSelection(ymListMsgAdapter.getCount() - 1);
	}

	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putBoolean("alreadySent", alreadySent);
	}

	public void onStart() {

		super.onStart();
		Log.d(getClass().getSimpleName(), "onStart()");

		Bundle args = getArguments();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Both default to an empty string when the preferences were never set.
		ymUser = prefs.getString("ym_user", "");
		ymPwd = prefs.getString("ym_pwd", "");
		if (args != null) {
			Log.d(getClass().getSimpleName(), "args!=null.sms=" + sms);
			// sms and ymCenter change only when arguments exist; otherwise sms keeps its last
			// value, which starts as "".
			sms = args.getString("arg_sms");
			etMsg.setText(sms);
			ymCenter = args.getString("arg_ymcenter");
			// A session still signed on stays, so the task that is being cancelled signs it off.
			if (ymAndroid == null || !ymAndroid.statusSignon)
				ymAndroid = new YMAndroid("YOUR_CONSUMER_KEY", strConsumerSecret, ymUser, ymPwd);
		} else
			Log.d(getClass().getSimpleName(), "args==null");
		
		// There are three cases. No message hides the controls. A message already sent only
		// re-enables the controls for a new one. Otherwise the message is sent once now.
		if (sms.equalsIgnoreCase("")) {
			tvStatus.setVisibility(View.GONE);
			etMsg.setVisibility(View.GONE);
			btnSend.setVisibility(View.GONE);
		} else if (alreadySent) {
			btnSend.setEnabled(true);
			btnSend.setClickable(true);
			etMsg.setEnabled(true);
		} else {
			// Set before sending, so a later onStart with the same arguments lands in the
			// alreadySent branch.
			alreadySent = true;
			sendProcess();
		}
	}

	@Override
	public void onPause() {

		Log.d(getClass().getSimpleName(), "onPause()");
		// cancel(true) stops the polling loop at its next isCancelled check and leads to
		// onCancelled, which signs off.
		if (ymTask != null)
			ymTask.cancel(true);
		super.onPause();
	}

	/**
	 * Builds a session step by step, sends msg, then polls for incoming messages. Progress strings
	 * double as commands: "updatelist" drains ymMsgTemp, "Enable Button" unlocks the controls, and
	 * any other string becomes the status text.
	 */
	class YMTask extends AsyncTask<String, String, String> {

		String	msg;

		@Override
		protected void onPreExecute() {

			// Read here on the UI thread, before doInBackground runs on a worker.
			msg = etMsg.getText().toString();
			btnSend.setEnabled(false);
			btnSend.setClickable(false);
			etMsg.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... params) {

			publishProgress("Tunggu, sedang Fetch Token");
			// The steps run in this order; the first failure returns ymAndroid._error, which
			// onPostExecute shows.
			if (!ymAndroid.fetchRequestToken()) {
				return ymAndroid._error;
			}
			
			publishProgress("Tunggu, sedang Fetch Access Token");
			if (!ymAndroid.fetchAccessToken()) {
				return ymAndroid._error;
			}
			
			publishProgress("Tunggu, sedang Signing On");
			if (!ymAndroid.signOn()) {
				return ymAndroid._error;
			}

			publishProgress("Send Message to " + ymCenter + ": " + msg);
			YMStatusMsg ymStatusMsg = new YMStatusMsg();
			if(!ymAndroid.sendMessage(ymCenter, msg, ymStatusMsg)) {
				return ymAndroid._error;
			}
			
			// Queued rather than added to the adapter, because the adapter must only be touched on
			// the UI thread in onProgressUpdate. The queue is shared with that thread, so it is
			// only touched under its lock.
			synchronized (ymMsgTemp) {
				ymMsgTemp.add(ymStatusMsg);
			}
			// When the task is already cancelled, the sent message stays queued but no list update
			// is published.
			if (!isCancelled()) {
				publishProgress("updatelist");
				publishProgress("Enable Button");
				publishProgress("Online");
			}
			// Poll for incoming messages until the task is cancelled
			int seq = -1;
			do {
				ArrayList<YMStatusMsg> received = new ArrayList<YMStatusMsg>();
				int retVal = ymAndroid.recvMessage(String.valueOf(seq+1), received);
				synchronized (ymMsgTemp) {
					ymMsgTemp.addAll(received);
				}
				if(retVal == -1)
					return ymAndroid._error;
				
				if(retVal > seq)
					seq = retVal;
				publishProgress("updatelist");
			} while (!isCancelled());

			return "YMTask.doInBackgroudn finish";
		}

		protected void onProgressUpdate(String... item) {

			// The queue is drained under the same lock the worker uses. Each message is inserted,
			// added to the list, then the queue is cleared, so nothing can be added between the
			// loop and clear and then lost.
			if (item[0].equalsIgnoreCase("updatelist")) {
				synchronized (ymMsgTemp) {
				for(int i=0; i<ymMsgTemp.size(); i++) {
					String s = "0";
					if (ymMsgTemp.get(i).isRecv())
						s = "1";
					
					// is_recv is written as a literal 0 or 1; the other three values are bound as
					// parameters.
					String sql = "insert into trn_ym (date_insert, sender, msg, is_recv) values (?,?,?," + s + ")";
					db.execSQL(sql, new Object[] { ymMsgTemp.get(i).getTimeRecv(),
						ymMsgTemp.get(i).getFrom(),
						ymMsgTemp.get(i).getMsgContent() });
					ymListMsgAdapter.add(ymMsgTemp.get(i));
				} if (ymMsgTemp.size() > 0)
					setSelection(ymListMsgAdapter.getCount() - 1);
				ymMsgTemp.clear();
				}
						
			} else if (item[0].equalsIgnoreCase("Enable Button")) {
				btnSend.setEnabled(true);
				btnSend.setClickable(true);
				etMsg.setEnabled(true);
			} else {
				tvStatus.setText(item[0]);
			}
			// Keep only the latest 100 messages
			String sql = "delete from trn_ym where trn_ym_id not in (select trn_ym_id"
					+ " from trn_ym order by trn_ym_id desc limit 100)";
			db.execSQL(sql);
		}

		@Override
		protected void onCancelled() {

			// Signs off only a session that reached sign-on; a task cancelled earlier has nothing
			// to close.
			if (ymAndroid.statusSignon)
				ymAndroid.signOff();
			tvStatus.setText("Idle");
		}

		/**
		 * Runs after a failed step or when the loop ends, showing the returned text and unlocking
		 * input.
		 */
		protected void onPostExecute(String page) {

			tvStatus.setText(page);
			btnSend.setEnabled(true);
			btnSend.setClickable(true);
			etMsg.setEnabled(true);
		}
	}

	/**
	 * Sends one message over the session ymAndroid already holds, without polling.
	 */
	public class YMSend extends AsyncTask<Void, String, String> {

		/**
		 * Filled by sendMessage and then shown and stored on the UI thread.
		 */
		YMStatusMsg	ymStatusMsg	= new YMStatusMsg();

		@Override
		protected void onPreExecute() {

			btnSend.setEnabled(false);
			btnSend.setClickable(false);
			etMsg.setEnabled(false);
		}

		@Override
		protected String doInBackground(Void... params) {

			// On failure, the error text skips the list update and goes straight to onPostExecute.
			if (!ymAndroid.sendMessage(ymCenter, etMsg.getText().toString(), ymStatusMsg))
				return ymAndroid._error;

			if (!isCancelled()) {
				publishProgress("updatelist");
				publishProgress("Enable Button");
				publishProgress("Online");
			}
			// A null result on success keeps the status shown.
			return null;
		}

		protected void onProgressUpdate(String... item) {

			if (item[0].equalsIgnoreCase("updatelist")) {
				// Stored like the first message, so the history and the next session show it.
				db.execSQL("insert into trn_ym (date_insert, sender, msg, is_recv) values (?,?,?,0)", new Object[] {
					ymStatusMsg.getTimeRecv(), ymStatusMsg.getFrom(), ymStatusMsg.getMsgContent() });
				ymListMsgAdapter.add(ymStatusMsg);
				setSelection(ymListMsgAdapter.getCount() - 1);
			} else if (item[0].equalsIgnoreCase("Enable Button")) {
				btnSend.setEnabled(true);
				btnSend.setClickable(true);
				etMsg.setEnabled(true);
			} else {
				tvStatus.setText(item[0]);
			}
		}

		protected void onPostExecute(String page) {

			if (page != null)
				tvStatus.setText(page);
			btnSend.setEnabled(true);
			btnSend.setClickable(true);
			etMsg.setEnabled(true);
		}
	}

	/**
	 * Passing R.id.from lets the base getView inflate row_ym and recycle rows. The holder then
	 * sets all three texts and their colours.
	 */
	public class YMListMsgAdapter extends ArrayAdapter<YMStatusMsg> {

		YMListMsgAdapter(Context ctx, int textViewResourceId, ArrayList<YMStatusMsg> ymStatus) {

			super(ctx, textViewResourceId, R.id.from, ymStatus);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View row = super.getView(position, convertView, parent);
			// The holder is cached in the row tag, so a recycled row skips the view lookups.
			ViewHolder holder = (ViewHolder) row.getTag();

			if (holder == null) {
				holder = new ViewHolder(row);
				row.setTag(holder);
			}
			holder.tvFrom.setText(getItem(position).getFrom());
			holder.tvMsgContent.setText(getItem(position).getMsgContent());
			holder.tvTimeRecv.setText(getItem(position).getTimeRecv());
			
			// Received senders show red and sent ones blue. Buddy messages get yellow text; all
			// others are reset to the default colour, because recycled rows may carry the yellow.
			if (getItem(position).isRecv()) {
				holder.tvFrom.setTextColor(Color.RED);
			} else {
				holder.tvFrom.setTextColor(Color.BLUE);
			}
			if (getItem(position).isBuddy()) {
				holder.tvMsgContent.setTextColor(Color.YELLOW);
			}
			else
				holder.tvMsgContent.setTextColor(getResources().getColor(android.R.color.primary_text_light));
			
			return row;
		}
	}

	/**
	 * The send button sends whatever etMsg holds.
	 */
	@Override
	public void onClick(View arg0) {

		sendProcess();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void sendProcess() {

		// From Honeycomb on, execute runs tasks one at a time. YMSend therefore uses the thread
		// pool so it does not wait behind the still-polling YMTask.
		if (ymAndroid.statusSignon)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Log.d(getClass().getSimpleName(), "updateDenomView. HoneyComb");
				new YMSend().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else
				new YMSend().execute();
		else {
			// Without a session, the full YMTask path signs on and sends. The new task replaces
			// the reference onPause cancels.
			ymTask = new YMTask();
			ymTask.execute();
		}
	}

}
