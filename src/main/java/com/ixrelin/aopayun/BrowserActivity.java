/*
 * Shows a single page in a JavaScript-enabled WebView. The address comes from the launching
 * Intent's "url" extra, and each time a page finishes loading, its document title replaces the
 * screen title.
 */
package com.ixrelin.aopayun;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrelin.aopayun.libs.BaseActivity;

/**
 * 浏览器：显示 "url" 指向的网页或本地 assets 页面
 */
public class BrowserActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_browser);
		hideRightIcon();
		mWebView = (WebView) findViewById(R.id.minibrowser);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished load, so following a link inside the page also updates
				// the title.
				setTitleText(view.getTitle());
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
}
