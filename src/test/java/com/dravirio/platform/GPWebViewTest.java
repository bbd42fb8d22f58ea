/*
 * Tests the web-view overlay bridge. Constructing GPWebView on RAVM leaves a FrameLayout as the
 * last child of the content view, with the WebView at index 0, and setUp picks both out. The main
 * looper is idled after each bridge call before the WebView is read, because the changes are
 * expected only after that. ShadowGPWebView replaces the native URL hook with one that records
 * 'delegate:url' and answers with nativeHandles, so a test decides whether native code takes a
 * link.
 */
package com.dravirio.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dalmevia.google.RAV.RAVM;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPWebViewTest.ShadowGPWebView.class)
public class GPWebViewTest {
	/**
	 * The viewport tag that the bridge is expected to put into every page given to loadData, in
	 * place of any viewport meta that the page already has.
	 */
	static final String META = "<meta name=\"viewport\" content=\"width=device-width,initial-scale=0.5,minimum-scale=0.5,maximum-scale=1.0,user-scalable=yes\" />";

	@Implements(GPWebView.class)
	public static class ShadowGPWebView {
		static List<String> asked = new ArrayList<>();
		/**
		 * Static state shared by all tests; it is false until a test sets it and is never reset.
		 */
		static boolean nativeHandles;

		@Implementation
		protected boolean nativeLoadWithRequest(int delegate, String url) {
			asked.add(delegate + ":" + url);
			return nativeHandles;
		}
	}

	RAVM ravm;
	GPWebView gp;
	FrameLayout overlay;
	WebView web;

	@Before
	public void setUp() {
		ravm = Robolectric.buildActivity(RAVM.class).setup().get();
		gp = new GPWebView(ravm);
		ViewGroup content = ravm.findViewById(android.R.id.content);
		// The overlay is taken as the last child of the content view, so nothing may be added
		// there after the bridge is constructed.
		overlay = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
		web = (WebView) overlay.getChildAt(0);
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void overlayLoadsShowsAndOpens() {
		gp.loadURL("http://example.com/a");
		idle();
		assertEquals("http://example.com/a", shadowOf(web).getLastLoadedUrl());
		gp.evaluateJS("go()");
		idle();
		assertEquals("javascript:go()", shadowOf(web).getLastLoadedUrl());
		gp.openPostURL("http://example.com/c");
		idle();
		// openPostURL loads a javascript: URL whose script starts by setting the target in a
		// variable, rather than loading the target directly.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:var to = 'http://example.com/c';"));
		gp.loadData("<html><head><title>t</title></head></html>");
		idle();
		// The meta goes right after the opening head tag, and the page is loaded with the app's
		// html asset folder as its base URL.
		assertEquals("<html><head>" + META + "<title>t</title></head></html>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals("file:///android_asset/html/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		gp.loadData("<p>hi</p>");
		idle();
		// Without a head tag, the meta is simply put in front of the data.
		assertEquals(META + "<p>hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		gp.loadData("<head><meta name=\"viewport\" content=\"width=320\"><title>t</title></head>");
		idle();
		// An existing viewport meta, here not self-closed, is dropped in favour of the fixed one,
		// and the title stays after it.
		assertEquals("<head>" + META + "<title>t</title></head>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		gp.loadData("<html><head><meta name=\"viewport\" content=\"width=320\" />\n<title>t</title></head></html>");
		idle();
		// A self-closed viewport meta is replaced too, and the newline that followed it is kept.
		assertEquals("<html><head>" + META + "\n<title>t</title></head></html>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		gp.setVisibility(false);
		idle();
		// Hiding uses GONE, not INVISIBLE, so the WebView also gives up its layout space.
		assertEquals(View.GONE, web.getVisibility());
		gp.setVisibility(true);
		idle();
		assertEquals(View.VISIBLE, web.getVisibility());
		gp.destroy();
		idle();
		// destroy removes the WebView from the overlay, leaving it empty.
		assertEquals(0, overlay.getChildCount());

		// openURL does not use the overlay: it starts an ACTION_VIEW intent for the URL from RAVM,
		// so it still works after destroy.
		gp.openURL("http://example.com/b");
		Intent view = shadowOf(ravm).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/b", view.getDataString());
	}

	@Test
	public void clientAsksNativeFirstAndTracksLoading() {
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Before any delegate is set, the client claims the URL yet loads nothing.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://x/0"));
		assertNull(shadowOf(web).getLastLoadedUrl());
		// 9 becomes the delegate id passed with native questions, and the JavaScript interface is
		// exposed under the name GPWebView.
		gp.setJavascriptIf(9);
		idle();
		assertNotNull(shadowOf(web).getJavascriptInterface("GPWebView"));
		ShadowGPWebView.asked.clear();
		ShadowGPWebView.nativeHandles = true;
		// When native code answers true the URL is left alone; when it answers false the client
		// loads the URL itself and still returns true.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://x/1"));
		assertNull(shadowOf(web).getLastLoadedUrl());
		ShadowGPWebView.nativeHandles = false;
		assertTrue(client.shouldOverrideUrlLoading(web, "http://x/2"));
		assertEquals("http://x/2", shadowOf(web).getLastLoadedUrl());
		assertEquals(List.of("9:http://x/1", "9:http://x/2"), ShadowGPWebView.asked);

		// A page start shows a progress dialog that the page finish hides. A load error (-2 is
		// ERROR_HOST_LOOKUP) also hides the dialog and hides the WebView.
		client.onPageStarted(web, "http://x/2", null);
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		client.onPageFinished(web, "http://x/2");
		assertFalse(loading.isShowing());
		client.onPageStarted(web, "http://x/3", null);
		client.onReceivedError(web, -2, "host lookup", "http://x/3");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, web.getVisibility());
	}

	@Test
	@Config(qualifiers = "w540dp-h960dp-xhdpi")
	public void marginsFollowDensityAndScreenRatio() {
		assertEquals(GPWebView.WIDE_9X16, GPWebView.GetScreenRatio());
		assertEquals(1920, gp.getDisplayHeight());
		gp.setMargins(100, 150, 800, 50, 0);
		idle();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) web.getLayoutParams();
		assertArrayEquals(new int[] { 100, 1920 - 200 + 45 + 25, 1080 - 900, 150 + 30 + 20 },
				new int[] { lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin });
	}
}
