/*
 * Wraps an Android WebView that a host activity overlays on its content, for a caller that is
 * usually not on the UI thread. The constructor builds the view on the UI thread and waits for it.
 * Every later call posts its work through runOnUiThread. The static context is shared by all
 * instances and is overwritten by each new one. Page navigations go through GPWebViewClient to the
 * native nativeLoadWithRequest once setJavascriptIf has stored a nonzero delegate. destroy tears
 * the view down, and after that the guarded methods do nothing.
 */
package com.dravirio.platform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.concurrent.CountDownLatch;

public class GPWebView {
	
	/**
	 * Codes returned by GetScreenRatio; the second number in each name is the screen's height
	 * ratio and the first its width ratio.
	 */
	final static public int NORMAL		= 0;
	final static public int WIDE_4X3	= 1;
	final static public int WIDE_5X3	= 2;
	final static public int WIDE_9X16	= 3;
	final static public int WIDE_128X75 = 4;
	final static public int WIDE_241X160 = 5;
	/**
	 * Native delegate handle passed to nativeLoadWithRequest; 0 means no delegate, so navigations
	 * are neither forwarded nor loaded.
	 */
	public int mListener = 0;
    
	/**
	 * Returns true when native code handled the URL; false makes GPWebViewClient load it in the
	 * view itself.
	 */
	private native boolean nativeLoadWithRequest(int delegate, String url);	
	
	private static Context sContext = null;
    public static void setContext(Context c) {
    	sContext = c;
    }
    
    
    private FrameLayout mLayout = null;
    private WebView mWebView;
    private long lastTouchTime = 0;
    
    /**
     * Blocks the calling thread until the UI thread has created the view, its full-screen
     * FrameLayout and its settings. If c is null, or the wait is interrupted, mWebView stays null,
     * and every guarded method becomes a no-op.
     */
    public GPWebView(Context c) {
    	sContext = c;
    	if( sContext != null ) {
    		// Called on the UI thread itself, runOnUiThread runs the task at once, so countDown
    		// happens before await and the call does not deadlock.
    		final CountDownLatch signal = new CountDownLatch(1);
	    	((Activity) sContext).runOnUiThread(new Runnable() {
	    		@Override
				public void run() {
	    			final Activity parentActivity = (Activity)sContext;
				    mWebView = new WebView( parentActivity );
				    mWebView.setFocusable(true);				    
				    mWebView.setBackgroundColor(Color.TRANSPARENT);
				    mWebView.setWebChromeClient(new WebChromeClient());
				    mWebView.setWebViewClient(new GPWebViewClient());

				    
				    if( mLayout == null )
				    {
					    mLayout = new FrameLayout(sContext);
					    parentActivity.addContentView(mLayout, new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
					    mLayout.setFocusable(true);
				    }
					
					mLayout.addView(mWebView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY));
					
					// Caching is off, so each load fetches fresh content; JavaScript is needed by
					// evaluateJS and openPostURL.
					WebSettings settings = mWebView.getSettings();
					settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
					settings.setLoadWithOverviewMode(true);
					settings.setUseWideViewPort(true);
 
					settings.setJavaScriptEnabled(true);
					settings.setSupportZoom(true);
					settings.setBuiltInZoomControls(true);
					
		    		signal.countDown();
	    		}
	    	});
		
	    	try {
				signal.await();
			} catch (InterruptedException e) {
				mWebView = null;
				Log.d("GPWebView", "GPWebView Initialized failed");
			}
    	}
    	else {
    		mWebView = null;
    	}
    }
    
    /**
     * The delegate is stored on the UI thread, so shouldOverrideUrlLoading sees it only after this
     * task runs, not when the method returns.
     */
    public void setJavascriptIf (final int nDelegate) {
    	if( sContext != null && mWebView != null) {
	    	Activity activity = (Activity)sContext;
	    	activity.runOnUiThread(new Runnable() {
	    		@Override
				public void run() {
	    			mListener = nDelegate;
	    			// Exposes the interface object to page scripts under the name GPWebView.
	    			mWebView.addJavascriptInterface(new GPWebViewInterface(nDelegate), "GPWebView");
	    		}
	    	});
    	}
    }
    
 	public void destroy() {
		if( sContext != null && mWebView != null) {
	    	Activity activity = (Activity)sContext;
	    	activity.runOnUiThread(new Runnable() {
	    		@Override
				public void run() {
	    			// Checked again here because other tasks queued earlier may still run; once
	    			// mWebView is null the outer guards of later calls skip their work.
	    			if (GPWebView.this.mWebView != null) {
	    		    	GPWebView.this.mWebView.stopLoading();
	    		    	// The WebView and its layout leave the activity. Clearing mListener stops
	    		    	// routing URLs to native code.
	    		    	GPWebView.this.mLayout.removeView(mWebView);
	    		    	GPWebView.this.mWebView.destroy();
	    		    	((ViewGroup) GPWebView.this.mLayout.getParent()).removeView(GPWebView.this.mLayout);
	    				GPWebView.this.mWebView = null;
	    				GPWebView.this.mListener = 0;
	    			}
	    		}
	    	});
		}
    }
    
 	/**
 	 * Hands the URL to whichever activity handles ACTION_VIEW, outside this WebView.
 	 */
 	public void openURL(String strUrl) {
 		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
 		((Activity)sContext).startActivity(i);
 	}
 	
 	public void openPostURL(String strUrl) {
 		// Builds a hidden form with the single field gameNum, posts it to strUrl and removes it;
 		// strUrl is placed inside single quotes in the script text.
 		String url = "javascript:" +
 				"var to = '"+strUrl+"'; " +
 				"var p = {gameNum:'0003'};" +
 				"var myForm = document.createElement('form');" +
 				"myForm.method='post' ;" +
 				"myForm.action = to;" +
 				"for (var k in p) {" +
 				"var myInput = document.createElement('input') ;" +
 				"myInput.setAttribute('type', 'text');" +
 				"myInput.setAttribute('name', k) ;" +
 				"myInput.setAttribute('value', p[k]);" +
 				"myForm.appendChild(myInput) ;" +
 				"}" +
 				"document.body.appendChild(myForm) ;" +
 				"myForm.submit() ;" +
 				"document.body.removeChild(myForm) ;";
 		
 		
 		// The javascript: URL runs in the page loaded in this WebView.
 		loadURL(url);
 	}
    
    /**
     * The URL is loaded directly; app-initiated loads here do not pass through the native
     * delegate.
     */
    public void loadURL(final String strUrl) {
    	Log.d("WebView Java", "loadUrl");
    	if( sContext != null && mWebView != null) {
	    	Activity activity = (Activity)sContext;
	    	activity.runOnUiThread(new Runnable() {
	    		@Override
				public void run() {
	    			GPWebView.this.mWebView.loadUrl(strUrl);
	    		}
	    	});
    	}
    }
    
    public void loadData(final String data) {
    	if( sContext != null && mWebView != null ) {
	    	Activity activity = (Activity)sContext;
	    	activity.runOnUiThread(new Runnable() {
	    		@Override
				public void run() {
	    			// Stops any current load and clears the cache before the new HTML replaces it.
	    			mWebView.stopLoading();
	    			mWebView.clearCache(true);
	    			String strData = data;

	    			Log.d("GPWebView", "WebView Width : "+String.valueOf(GPWebView.this.mWebView.getWidth()));
	    			int nMetaStartIdx = 0;
	    			int nMetaEndIdx = 0;
	    			
	    			// Replace an existing viewport meta tag, or insert one right after <head>
	    			String sMetaContent = "<meta name=\"viewport\" content=\"width=device-width,initial-scale=0.5,minimum-scale=0.5,maximum-scale=1.0,user-scalable=yes\" />";
	    			if( data.contains("<meta name=\"viewport\"") ) {
		    			// Replaces the existing viewport tag; only the first occurrence is
		    			// handled.
		    			nMetaStartIdx = strData.indexOf("<meta name=\"viewport\"");
		    			// Cuts from the tag start to the end of the first ">" after it, and the
		    			// new tag goes in that place.
		    			nMetaEndIdx = strData.indexOf(">", nMetaStartIdx) + 1;
	    			}
	    			else {
		    			// Without a <head> the tag goes first.
		    			nMetaStartIdx = strData.contains("<head>") ? strData.indexOf("<head>") + 6 : 0;
		    			// Equal start and end make the splice below a pure insertion. Example:
		    			// "<html><head><title>" gives start 12 (indexOf 6 plus 6), so the tag
		    			// lands right after "<head>". Empty data gives just the tag.
		    			nMetaEndIdx = nMetaStartIdx;
	    			}
	    			
	    			sMetaContent = strData.substring(0, nMetaStartIdx) +
	    			sMetaContent + strData.substring(nMetaEndIdx, strData.length());
	    			
	    			strData = sMetaContent;

	    			// The asset base URL makes relative links and images in the HTML resolve to
	    			// files under the app's assets/html folder.
	    			GPWebView.this.mWebView.loadDataWithBaseURL("file:///android_asset/html/", strData, "text/html", "utf-8", "");
	    			Log.d("destroy", "destroy6");		
	    		}
	    	});
    	}
    }
    
    public void evaluateJS(final String strJS) {
    	if( sContext != null && mWebView != null) {
	    	Activity activity = (Activity)sContext;
	    	activity.runOnUiThread(new Runnable() {
	    		@Override
				public void run() {
	    			GPWebView.this.mWebView.loadUrl("javascript:" + strJS);	    			
	    		}
	    	});
    	}
    }

    /**
     * Converts the caller's left, top, right and bottom values into FrameLayout margins by density
     * and screen ratio. Only the final setLayoutParams runs on the UI thread; nDSize is only
     * logged.
     */
    public void setMargins(int left, int top, int right, int bottom, int nDSize) {
    	if( sContext != null && mWebView != null) {
	    	Activity activity = (Activity)sContext;
	    	
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);			
			Display display = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			Point size = new Point();
			// Older releases fall back to Display.getWidth and getHeight.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				display.getSize(size);
			} else {
				size.set(display.getWidth(), display.getHeight());
			}

	    	float fDensity = sContext.getResources().getDisplayMetrics().density;
	    	Log.d("fDensity", String.valueOf(fDensity));
			int nLeft = 0;
			int nRight = 0;
			int nMinYMaxY = 0;
			int nTop = 0;
	    	// Math.max minus Math.min is the absolute difference between screen height and
	    	// top+bottom. Example at density 3 on 1080x1920 with top 100, bottom 200: top margin
	    	// 1920-300+45 = 1665, bottom margin 130.
	    	if (fDensity >= 4) {
				nLeft = left;
				nRight = size.x - (left + right);
				nMinYMaxY = Math.max(size.y, top + bottom) - Math.min(size.y, top + bottom) + 25;
				nTop = top + 60;
	    	} else if (fDensity == 3) {
				nLeft = left;
				nRight = size.x - (left + right);
				nMinYMaxY = Math.max(size.y, top + bottom) - Math.min(size.y, top + bottom) + 45;
				nTop = top + 30;
	    	} else if (fDensity == 2) {
				nLeft = left;
				nRight = size.x - (left + right);
				nMinYMaxY = Math.max(size.y, top + bottom) - Math.min(size.y, top + bottom) + 45;
				nTop = top + 30;
	    	} else {
				// Densities other than exactly 2 or 3 and below 4, such as 2.625, land here with
				// no offsets.
				nLeft = left;
				nRight = size.x - (left + right);
				nMinYMaxY = size.y - (top + bottom);
				nTop = top;
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// At or above 1.4 the scale is |1-density|*100, so 2.625 gives 162.
						if( fDensity < 1.4 )
							mWebView.setInitialScale((int)(1.0f-fDensity+fDensity)*100);
						else 
							mWebView.setInitialScale((int)(Math.abs(1.0f-fDensity)*100));
					}
				});
				
				Log.d("testN", String.valueOf(nDSize));
				Log.d("testN2", String.valueOf(nDSize));
			}
			
			// Corrections per aspect ratio are applied after the density branch. In the 1080x1920
			// example the ratio is 9:16, so the top margin becomes 1690 and the bottom 150.
			int nRatio = GetScreenRatio();
			if( nRatio == WIDE_4X3 ) {
				if( nLeft == 0 )
					nLeft += 57;
				else 
					nLeft = GetDPFromPixel(left) + 5;
				if( nRight == 0 )
					nRight += 57;
				else 
					nRight = GetDPFromPixel(size.x - (left + right)) + 5;
				// For 4:3 screens a zero side margin becomes 57; otherwise it is recomputed from
				// the raw input scaled by density, plus 5.
				nMinYMaxY = Math.max(size.y, top + bottom) - Math.min(size.y, top + bottom) - 1;
				nTop -= 15;
			}
			else if( nRatio == WIDE_5X3 ) { 
				nMinYMaxY = Math.max(size.y, top + bottom) - Math.min(size.y, top + bottom) + 3;
				nTop -= 5;
			}
			else if( nRatio == WIDE_9X16 ) { 
				nMinYMaxY += 25;
				nTop += 20;
			}
			else if( nRatio == WIDE_128X75 ) {
				// On 128:75 screens the right margin mirrors the left one.
				nRight = nLeft;
				nTop += 12;
			}
			else if( nRatio == WIDE_241X160 ) {
				if( nLeft == 0 )
					nLeft += 9;
				if( nRight == 0 )
					nRight += 9;
				nMinYMaxY = Math.max(size.y, top + bottom) - Math.min(size.y, top + bottom) - 1;
				nTop -= 15;
			}
			
			// The margins are computed on the calling thread; applying them and the
			// initial scale are posted to the UI thread.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
			// nMinYMaxY is the top margin, nTop the bottom margin
			params.setMargins(nLeft, nMinYMaxY, nRight, nTop);

	    	// params is final in effect, so the task uses the margins as computed here.
	    	activity.runOnUiThread(new Runnable() {
	    		@Override
				public void run() {
	    			GPWebView.this.mWebView.setLayoutParams(params);
	    		}
	    	});
    	}
    }
    
	public void setVisibility(final boolean visibility) {
		if( sContext != null && mWebView != null) {
	    	Activity activity = (Activity)sContext;
	    		    	
	    	activity.runOnUiThread(new Runnable() {
	    		@Override
				public void run() {
	    		     // Showing also moves focus to the layout and then the view, so the page gets
	    		     // key input; GONE removes it from layout entirely.
	    		     if( visibility ) {
	    		    	 GPWebView.this.mWebView.setVisibility(View.VISIBLE);
	    		    	 GPWebView.this.mLayout.requestFocus();
	    		    	 GPWebView.this.mWebView.requestFocus();
	    		     }
	    		    else
	    		    	GPWebView.this.mWebView.setVisibility(View.GONE);
	    		    }
	    	});
		}
    }
	
	class GPWebViewInterface {
		private int mDelegate; 
        
        public GPWebViewInterface(int delegate) {
            mDelegate = delegate;
        }
	}
	
	/**
	 * Returns the default display's height in pixels for the current orientation.
	 */
	public int getDisplayHeight() {
		Activity activity = (Activity)sContext;
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);			
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			display.getSize(size);
		} else {
			size.set(display.getWidth(), display.getHeight());
		}
		
		return size.y;
	}
	
	/**
	 * Multiplies by density and truncates: 10 at density 3.0 gives 30; 10 at 1.5 gives 15.
	 */
	public static int GetDPFromPixel( final int nPixel ) {
		return (int)(nPixel * sContext.getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Reduces the pixel size by its greatest common divisor and matches the reduced pair against
	 * the codes. Only exact ratios match, and only with height the larger side, so a landscape
	 * 1920x1080 gives NORMAL.
	 */
	public static int GetScreenRatio() {
		int nRatio = NORMAL;
		
		int nHRatio;
		int nVRatio;
		
		int nWidth = sContext.getResources().getDisplayMetrics().widthPixels;
		int nHeight = sContext.getResources().getDisplayMetrics().heightPixels;
		
		
		int nSwap = -1;
		int nDivid = -1;
		int nTotal = 0;
		
		// The smaller side goes in nTotal, so the first pass swaps the two values.
		if( nWidth < nHeight ) {
			nTotal = nWidth;
			nDivid = nHeight;
		}
		else {
			nTotal = nHeight;
			nDivid = nWidth;
		}
		
		// Euclid's algorithm: nDivid ends up as the GCD of width and height
		while( nTotal%nDivid != 0 ) {
			// Trace for 1080x1920: remainders 1080, 840, 240, 120, then 0, leaving nDivid = 120,
			// which gives 9 by 16.
			nSwap = nTotal%nDivid;
			nTotal = nDivid;
			nDivid = nSwap;
		}
		
		nHRatio = nWidth/nDivid;
		nVRatio = nHeight/nDivid;
		
		Log.d("GPWebView", "Horizental : "+String.valueOf(nHRatio)+" Vertical : "+String.valueOf(nVRatio));
		
		if( nVRatio == 4 && nHRatio == 3 )
			nRatio = WIDE_4X3;
		else if( nVRatio == 5 && nHRatio == 3 )
			nRatio = WIDE_5X3;
		else if( nVRatio == 16 && nHRatio == 9 )
			nRatio = WIDE_9X16;
		else if( nVRatio == 128 && nHRatio == 75 )
			nRatio = WIDE_128X75;
		else if( nVRatio == 241 && nHRatio == 160 )
			nRatio = WIDE_241X160;
		else
			nRatio = NORMAL;
		return nRatio;
	}
	
	/**
	 * Sends navigations to native code and shows one blocking spinner dialog per page load.
	 */
	class GPWebViewClient extends WebViewClient {
		
		/**
		 * Non-null while a spinner is shown, so at most one dialog exists per client.
		 */
		private ProgressDialog mIndicator = null;

		/**
		 * Always returns true, so the WebView never follows a link on its own: the link is handled
		 * by the native delegate, loaded here when native declines, or dropped when there is no
		 * delegate.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {		 			
			// A null URL becomes "" so native code always receives a string.
			if( url == null ) {
				url = "";
			}

			if( mListener != 0 && !nativeLoadWithRequest(mListener, url) ) {
				view.loadUrl(url);
			}
			
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The dialog cannot be cancelled, so it blocks input until onPageFinished or
			// onReceivedError dismisses it.
			if( mIndicator == null ) {
				mIndicator = new ProgressDialog(sContext);
				mIndicator.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mIndicator.setMessage("Loading...");
				mIndicator.setCancelable(false);
				mIndicator.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if( mIndicator != null && mIndicator.isShowing()) {
				mIndicator.dismiss();		
				mIndicator = null;
			}
		}
		
		/**
		 * Any load error dismisses the spinner and hides the whole view; setVisibility(true) shows
		 * it again.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			
			Log.d("GPWebViewClient", String.valueOf(errorCode)+":"+description);
			if( mIndicator != null && mIndicator.isShowing()) {
				mIndicator.dismiss();		
				mIndicator = null;
			}
			view.setVisibility(View.GONE);
		}
	}
}
