/*
 * Shows a server's web page in an embedded browser and lets the user pick that server. The
 * fragment's arguments supply the host, id and name. onActivityCreated reads them and loads the
 * page into the views found in onCreateView. The next button then posts the stored id and name on
 * the default EventBus.
 */
package com.solnotra.jualpulsa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

public class ServerWebFragment extends Fragment implements View.OnClickListener {
	private WebView wv = null;
	private Button buttonNext = null;
	private TextView tvInfo;
	private ProgressBar pb = null;
	private int idServer = 0;
	private String serverName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View result = inflater.inflate(R.layout.server_web_fragment, container,
				false);

		buttonNext = (Button) result.findViewById(R.id.buttonNext);
		tvInfo = (TextView) result.findViewById(R.id.textViewInfo);
		wv = (WebView) result.findViewById(R.id.webView);
		buttonNext.setOnClickListener(this);
		pb = (ProgressBar) result.findViewById(R.id.progressBar);
		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String strWebUrl;
		Bundle args = getArguments();
		// Reset first so that, without arguments, the click posts id 0.
		idServer = 0;
		if (args != null) {
			strWebUrl = args.getString("server_pulsa_web");
			idServer = args.getInt("server_id");
			serverName = args.getString("server_name");

			wv.getSettings().setJavaScriptEnabled(true);
			// The client is set before loadUrl so its callbacks cover the first load too.
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					pb.setVisibility(ProgressBar.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					pb.setVisibility(ProgressBar.GONE);
					// The waiting text is hidden at the first finished page and never shown again.
					tvInfo.setVisibility(TextView.GONE);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Phone links open the dialer; web links stay in this view
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse(url));
						startActivity(intent);
					} else if (url.startsWith("http:")
							|| url.startsWith("https:")) {
						view.loadUrl(url);
					}
					// Returning true stops the WebView's own handling, so links with any other
					// scheme are ignored.
					return true;
				}
			});
			tvInfo.setText("Tunggu. Sedang mengakses http://" + strWebUrl);
			wv.loadUrl("http://" + strWebUrl);
		}
	}

	@Override
	public void onClick(View view) {
		ServerInsertEvent serverInsertEvent = new ServerInsertEvent();
		serverInsertEvent.serverId = idServer;
		serverInsertEvent.serverName = serverName;
		// Subscribers get the values read in onActivityCreated; the name is null if there were no
		// arguments.
		EventBus.getDefault().post(serverInsertEvent);
	}
}
