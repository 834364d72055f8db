/*
 * Keeps link navigation inside the activity's own WebView. Each URL the page tries to open is
 * loaded into activity.webView, and true is returned so no other app handles it. The page start
 * and finish callbacks add nothing of their own.
 */
package com.galledex.iball.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebWrapViewClient extends WebViewClient {
	final WebWrapActivity activity;
	
	WebWrapViewClient(WebWrapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		activity.webView.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
}
