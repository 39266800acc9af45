/*
 * Shows a bundled HTML asset in a WebView. onCreateView inflates the layout and keeps the WebView,
 * and onStart loads the asset named by the "param" argument.
 */
package com.solnotra.jualpulsa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class WebInfoFragment extends Fragment {

	private WebView wv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View result = inflater.inflate(R.layout.web_fragment, container, false);
		
		wv = (WebView)result.findViewById(R.id.webViewInfo);
		
		return result;
	}

	
	@Override
	public void onStart() {
		
		super.onStart();
		
		Bundle args = getArguments();
		
		// Without arguments nothing is loaded, so the WebView stays empty.
		if (args != null) 
		{
			String param = args.getString("param");
			
			wv.loadUrl("file:///android_asset/"+param);
		}
		
		
	}

}
