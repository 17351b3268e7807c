/*
 * Shows the shop site inside a single WebView, with a native bottom bar and a proxy-purchase
 * button around it. onCreate sets up the WebView and starts a 500 ms polling task that reads the
 * current URL to decide which of the two controls to show. It then attaches click handlers, and
 * each bar button loads a fixed site page and highlights itself. The polling task and the handlers
 * share the webView field, and onDestroy clears the handler queue so the polling stops. Back
 * presses step through the WebView history before leaving the activity.
 */
package com.ralnelix.daigou;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.update.UmengUpdateAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MainActivity extends Activity {
	/**
	 * Keep this lowercase and without a trailing slash, because the polling check compares it
	 * against a lowercased URL and every page path is appended with a leading slash.
	 */
	public static String host = "http://www.shop.example";
	WebView webView;

	/**
	 * The field initializer binds this Handler to the thread that constructs the activity, the
	 * main thread, so the polling task may change views.
	 */
	Handler mHandler = new Handler();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		// The button starts hidden and only appears once polling finds a product page.
		findViewById(R.id.daigou).setVisibility(View.INVISIBLE);
		webView = findViewById(R.id.webview);
		webView.getSettings().setUseWideViewPort(true);// 设置WebView是否支持viewport属性。
		webView.getSettings().setLoadWithOverviewMode(true);// 设置WebView是否使用预览模式加载界面。
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// 每500毫秒根据当前页面切换代购按钮和底部导航栏的显示
		mHandler.postDelayed(new Runnable() {
			public void run() {
				String url = webView.getUrl();
				if (url != null) {
					url = url.toLowerCase();
					// On a Tmall product page the proxy button replaces the bottom bar. Elsewhere
					// the button is gone, and the bar shows except on the site's login, register,
					// detail and payment pages.
					if (url.startsWith("https://detail.tmall.")
							|| url.startsWith("https://detail.m.tmall.")
							|| url.startsWith("http://detail.tmall.")
							|| url.startsWith("http://detail.m.tmall.")) {
						findViewById(R.id.daigou).setVisibility(View.VISIBLE);
						findViewById(R.id.bottom).setVisibility(View.GONE);
					} else {
						findViewById(R.id.daigou).setVisibility(View.GONE);
						if (url.startsWith(host + "/account/login.aspx")
								|| url.startsWith(host + "/account/register.aspx")
								|| url.startsWith(host + "/detail.aspx")
								|| url.startsWith(host + "/account/order/payorder.aspx")
								|| url.startsWith(host + "/account/order/paykind.aspx")) {
							findViewById(R.id.bottom).setVisibility(View.GONE);
						} else {
							findViewById(R.id.bottom).setVisibility(View.VISIBLE);
						}
					}
				}
				// Re-posting itself keeps this check running every 500 ms until onDestroy
				// removes it; the first check runs 500 ms after creation.
				mHandler.postDelayed(this, 500);
			}
		}, 500);

		webView.loadUrl(host + "/index.aspx?from=app");
		webView.setWebChromeClient(new WebChromeClient());

		webView.setWebViewClient(new WebViewClient() {
			// Returning true after loading the URL here keeps every link navigation inside this
			// WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("URL", url);
				webView.loadUrl(url);
				return true;
			}
		});

		findViewById(R.id.daigou).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String originUrl = webView.getUrl();
				if (originUrl != null) {
					if (originUrl.contains("detail.tmall.") || originUrl.contains("detail.m.tmall.")) {
						try {
							String url = host + "/Detail.aspx?url=" + URLEncoder.encode(originUrl, "utf-8");
							webView.loadUrl(url);
							findViewById(R.id.daigou).setVisibility(View.INVISIBLE);
						} catch (UnsupportedEncodingException e) {
							// Every Java platform must support UTF-8, so this branch is not
							// expected to run.
							e.printStackTrace();
						}
					}
				}
			}
		});

		findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl(host + "/aboutus/aboutus.aspx?typeNo=aboutus&from=app");
				// The reset has to come before the highlight, or it would overwrite the tapped
				// button's background.
				setGray();
				v.setBackgroundResource(R.drawable.about_default);
			}
		});

		findViewById(R.id.cart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl(host + "/cart/mycart.aspx?from=app");
				setGray();
				v.setBackgroundResource(R.drawable.cart_default);
			}
		});

		findViewById(R.id.account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl(host + "/account/index.aspx?from=app");
				setGray();
				v.setBackgroundResource(R.drawable.account_default);
			}
		});

		findViewById(R.id.shop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl(host + "/saller.aspx?from=app");
				setGray();
				v.setBackgroundResource(R.drawable.shop_default);
			}
		});

		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl(host + "/index.aspx?from=app");
				setGray();
				v.setBackgroundResource(R.drawable.home_default);
			}
		});

	}

	@Override
	protected void onDestroy() {
		// A null token removes all pending callbacks, including the self-reposting poll, which
		// would otherwise keep firing after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the page history first, and the activity only closes when there is no
		// earlier page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Resets all five bar buttons to their plain drawables. Each click handler then sets the
	 * "_default" drawable on the button that was tapped.
	 */
	private void setGray() {
		findViewById(R.id.home).setBackgroundResource(R.drawable.home);
		findViewById(R.id.account).setBackgroundResource(R.drawable.account);
		findViewById(R.id.cart).setBackgroundResource(R.drawable.cart);
		findViewById(R.id.shop).setBackgroundResource(R.drawable.shop);
		findViewById(R.id.about).setBackgroundResource(R.drawable.about);
	}
}
