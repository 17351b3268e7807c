/*
 * Robolectric tests drive MainActivity through an ActivityController and check what a user would
 * see: the URL the WebView last loaded, view visibility, and the resource a background was created
 * from. start() builds a fresh activity before each test and keeps its WebView and that view's
 * shadow. Tests then click tabs, load pages, advance the main looper or press back. open() pairs a
 * load with 500 ms of looper time so that the activity's repeating page check runs once.
 */
package com.ralnelix.daigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Item page on which the daigou button is expected to appear; the tests below reuse it for
	 * page loads, link handling and back history.
	 */
	private static final String ITEM = "https://detail.tmall.com/item.htm?id=1";

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webView;
	private ShadowWebView shadowWebView;

	@Before
	public void start() {
		// setup() takes the activity through create, start and resume, so the home page load and
		// the update check have already run when each test begins.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.webview);
		shadowWebView = shadowOf(webView);
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private int background(int id) {
		// getCreatedFromResId gives the drawable resource the background was inflated from, which
		// lets tests compare it with R.drawable constants.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Loads a page and lets the page watcher run once. */
	private void open(String url) {
		webView.loadUrl(url);
		// Advances the main looper's clock by 500 ms and runs the tasks that fall due in that
		// time, including one pass of the page watcher.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void startLoadsHomePageWithDaigouHidden() {
		// The host is written out here, while other tests use MainActivity.host, so the two must
		// match.
		assertEquals("http://www.shop.example/index.aspx?from=app", shadowWebView.getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getUseWideViewPort());
		assertTrue(webView.getSettings().getLoadWithOverviewMode());
		assertEquals(View.INVISIBLE, visibility(R.id.daigou));
		assertEquals(R.drawable.home_default, background(R.id.home));
		// Robolectric's default network is mobile: the update check runs there too.
		assertTrue(ShadowLog.getLogsForTag("UmengUpdateAgent").get(0).msg.contains("check ran"));
	}

	@Test
	public void eachTabLoadsItsPageAndAloneShowsItsDefaultImage() {
		int[] tabs = { R.id.home, R.id.shop, R.id.account, R.id.cart, R.id.about };
		int[] off = { R.drawable.home, R.drawable.shop, R.drawable.account, R.drawable.cart, R.drawable.about };
		int[] on = { R.drawable.home_default, R.drawable.shop_default, R.drawable.account_default,
				R.drawable.cart_default, R.drawable.about_default };
		String[] pages = { "/index.aspx?from=app", "/saller.aspx?from=app", "/account/index.aspx?from=app",
				"/cart/mycart.aspx?from=app", "/aboutus/aboutus.aspx?typeNo=aboutus&from=app" };
		// Runs backwards so the first tap is about rather than home, which start-up already
		// selected. A real change of backgrounds is therefore needed from the first pass: with
		// tapped = 4, only about shows about_default.
		for (int tapped = tabs.length - 1; tapped >= 0; tapped--) {
			activity.findViewById(tabs[tapped]).performClick();
			assertEquals("http://www.shop.example" + pages[tapped], shadowWebView.getLastLoadedUrl());
			for (int i = 0; i < tabs.length; i++) {
				assertEquals(i == tapped ? on[i] : off[i], background(tabs[i]));
			}
		}
	}

	@Test
	public void watcherSwitchesDaigouAndBarEvery500msByPageUntilDestroyed() {
		// Upper-case scheme and host with the m. subdomain: item pages are expected to match
		// regardless of case.
		open("HTTP://Detail.M.Tmall.com/item.htm?id=1");
		assertEquals(View.VISIBLE, visibility(R.id.daigou));
		assertEquals(View.GONE, visibility(R.id.bottom));

		open(MainActivity.host + "/Detail.aspx?url=x");
		assertEquals(View.GONE, visibility(R.id.daigou));
		assertEquals(View.GONE, visibility(R.id.bottom));

		open(MainActivity.host + "/saller.aspx?from=app");
		assertEquals(View.GONE, visibility(R.id.daigou));
		assertEquals(View.VISIBLE, visibility(R.id.bottom));

		// Once the activity is destroyed the watcher must stop, so daigou keeps the GONE state
		// from the previous page even on an item page.
		controller.pause().stop().destroy();
		open(ITEM);
		assertEquals(View.GONE, visibility(R.id.daigou));
	}

	@Test
	public void daigouOpensItemThroughShopAndHidesItself() {
		open(ITEM);
		activity.findViewById(R.id.daigou).performClick();
		// ITEM is percent-encoded into the url parameter, with ':' as %3A, '/' as %2F, '?' as %3F
		// and '=' as %3D.
		assertEquals("http://www.shop.example/Detail.aspx?url=https%3A%2F%2Fdetail.tmall.com%2Fitem.htm%3Fid%3D1",
				shadowWebView.getLastLoadedUrl());
		assertEquals(View.INVISIBLE, visibility(R.id.daigou));
	}

	@Test
	public void daigouDoesNothingElsewhere() {
		// A bare loadUrl lets no looper time pass, so the watcher never sees this page.
		webView.loadUrl("https://www.tmall.com/");
		activity.findViewById(R.id.daigou).performClick();
		assertEquals("https://www.tmall.com/", shadowWebView.getLastLoadedUrl());
	}

	@Test
	public void linksStayInWebView() {
		// Returning true means the activity handles the link itself, and it is expected to load it
		// into the same WebView.
		assertTrue(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, ITEM));
		assertEquals(ITEM, shadowWebView.getLastLoadedUrl());
	}

	@Test
	public void backGoesBackInHistoryElseLeaves() {
		String home = MainActivity.host + "/index.aspx?from=app";
		// Two entries let the first back press go back to home; afterwards no earlier entry is
		// left.
		shadowWebView.pushEntryToHistory(home);
		shadowWebView.pushEntryToHistory(ITEM);
		activity.onBackPressed();
		assertEquals(home, webView.getUrl());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		// The second press must finish the activity without calling goBack again, so the count
		// stays 1.
		assertEquals(1, shadowWebView.getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}
}
