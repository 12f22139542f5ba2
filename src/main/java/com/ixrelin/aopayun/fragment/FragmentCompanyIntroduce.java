/*
 * Wraps the HTML from the "Summary" argument in a page whose viewport matches the device width and
 * whose images scale to full width. It then loads that string into a JavaScript-enabled WebView.
 */
package com.ixrelin.aopayun.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.libs.BaseFragment;

/**
 * 公司简介：把参数 "Summary"（公司介绍的 HTML）显示在 WebView 里
 */
public class FragmentCompanyIntroduce extends BaseFragment {

	private View view;
	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_company_introduce, container, false);
		mWebView = (WebView) view.findViewById(R.id.company_introduce_web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// Requires the fragment to have been created with an arguments Bundle.
		String summary = getArguments().getString("Summary");
		String head = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1,user-scalable=no\">";
		// 介绍放进按屏幕宽度显示、图片占满宽度的页面里
		String html = "<html><header>" + head
				+ "<style>body{padding:0; margin:0;}img{max-width:100%; width:100%; height:auto; display:block; margin:0 auto;}</style></header>"
				+ summary + "</body></html>";
		// loadData takes the markup as a string, and the charset in the MIME type tells the
		// WebView to read non-ASCII text as UTF-8.
		mWebView.loadData(html, "text/html; charset=UTF-8", null);
		return view;
	}
}
