/*
 * A general in-app browser. It reads a URL and an optional title from intent extras, fills its
 * view fields by injection, and loads the page. A title passed in is kept; otherwise the title
 * reported by the page is shown. Back first moves through the WebView's history before leaving the
 * screen.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

public class ActivityWebPage extends BaseActivity {

	@InjectId(id = R.id.id_0)
	WebView webView;

	@InjectId(id = R.id.view_model_toptoolbar_title_dalvoro)
	MyFontTextView textTitle;

	String url;
	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no extras, url and title both stay null.
		Bundle param = getIntent().getExtras();
		if (param != null) {
			url = param.getString("com.dalvoro.framework.common.URL");
			title = param.getString("com.dalvoro.framework.common.TITLE");
		}

		initializingView();
		initializingData();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_web_page);
		// Runs after setContentView, so the ids named in the @InjectId annotations can be found in
		// the inflated layout.
		Injector.injecting(this);
		webView.getSettings().setJavaScriptEnabled(true);

		if (title != null) {
			textTitle.setText(title);
		}

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The qualified field is the title passed in; the bare name is the page's own
				// title, which is used only when none was passed.
				if (ActivityWebPage.this.title == null && title != null) {
					textTitle.setText(title);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
		});

		// url is set in onCreate before initializingView runs.
		webView.loadUrl(url);

	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void initializingData() {

	}

}
