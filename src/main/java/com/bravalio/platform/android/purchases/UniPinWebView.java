package com.bravalio.platform.android.purchases;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Purchase page that shows an order's payment page (the initial_res URL) in a WebView.
 */
public class UniPinWebView extends PurchaseBaseFragment {

	private String url;

	/**
	 * A recreated fragment is built with the no-argument constructor, which leaves url null and
	 * shows an empty WebView.
	 */
	public UniPinWebView(String url) {
		this.url = url;
	}

	public UniPinWebView() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.context = getActivity();
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page, not in a browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loadUrl keeps every link and redirect inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		if (url != null) {
			webView.loadUrl(url);
		}
		return webView;
	}

}
