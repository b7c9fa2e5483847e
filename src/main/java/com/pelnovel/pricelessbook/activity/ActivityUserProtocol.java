/*
 * Shows the user agreement page in a JavaScript-enabled WebView. A dialog-backed request asks the
 * server for the page address, keeps the JSON "url" value from a successful response, and loads it
 * on the UI thread. View setup runs before the request, so mWebView is ready when the result
 * arrives.
 */
package com.pelnovel.pricelessbook.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestCommon;

public class ActivityUserProtocol extends BaseActivity {

	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializingView();
		initializingData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_user_protocol);
		mWebView = (WebView) findViewById(R.id.WebView);
		// A plain WebViewClient keeps link clicks inside this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	protected void initializingData() {
		executeAsyncTask(new RequestAsyncTaskDialog(getActivity()) {

			// Stays null unless the response succeeds; it is read only in the success branch.
			String url;

			@Override
			protected HttpResponse doInBackground(String... params) {
				RequestCommon common = new RequestCommon(ActivityUserProtocol.this.getActivity());
				try {
					HttpResponse response = common.getProtocolUser();
					if (response.isSuccess()) {
						url = response.getJsonData().getString("url");
					}
					return response;
				} catch (Exception e) {
					e.printStackTrace();
					// Errors, including a missing "url" key, become an exception response for
					// onPostExecute to check.
					return HttpResponse.createException(e);
				}
			}

			@Override
			protected void onPostExecute(HttpResponse response) {
				super.onPostExecute(response);
				if (response.isSuccess()) {
					mWebView.loadUrl(url);
				}
			}
		});
	}
}
