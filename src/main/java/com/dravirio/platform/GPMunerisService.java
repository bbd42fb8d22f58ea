/*
 * Connects native code to the Muneris SDK through a helper activity that acts on one pending
 * request and passes SDK results back to native callbacks. The constructor starts GPResultActivity
 * in a new task. The onShow*, onEventCompleted and requestPurchase methods only record a request
 * in the static mLastEvent and mStrExtra. Each time the activity resumes, OnLastEvent acts on that
 * request and resets it. Callbacks pass purchase results and shop point grants to native code with
 * mDelegate, and finish the activity through mResultActivity. onDestroy then tells native code,
 * unless mLastDeleted was set.
 */
package com.dravirio.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalmevia.google.RAV.RAVM;

import java.util.ArrayList;
import java.util.List;

import muneris.android.Muneris;
import muneris.android.appevent.AppEvents;
import muneris.android.bannerad.BannerAdCallback;
import muneris.android.bannerad.BannerAdEvent;
import muneris.android.bannerad.BannerAdResponse;
import muneris.android.bannerad.exception.BannerAdException;
import muneris.android.core.ui.Dimension;
import muneris.android.message.Message;
import muneris.android.message.TextMessage;
import muneris.android.message.TextMessageCallback;
import muneris.android.message.UntypedMessageCallback;
import muneris.android.takeover.TakeoverCallback;
import muneris.android.takeover.TakeoverEvent;
import muneris.android.takeover.TakeoverResponse;
import muneris.android.takeover.exception.TakeoverException;
import muneris.android.virtualstore.Product;
import muneris.android.virtualstore.ProductMessage;
import muneris.android.virtualstore.ProductMessageCallback;
import muneris.android.virtualstore.ProductPackage;
import muneris.android.virtualstore.ProductPackageBundle;
import muneris.android.virtualstore.PurchaseStatusCallback;
import muneris.android.virtualstore.VirtualStore;
import muneris.android.virtualstore.VirtualStoreCallback;
import muneris.android.virtualstore.exception.VirtualStoreException;
import muneris.android.virtualstore.exception.VirtualStorePurchaseCancelledException;

public class GPMunerisService {
	/**
	 * This context is shared with the nested activity and is cast to both Activity and RAVM, so
	 * the context given to the constructor must be an RAVM activity.
	 */
	static Context mContext;
	/**
	 * Holds one of the event codes below; OnLastEvent reads it and then resets it to UnknownEvent.
	 */
	static int mLastEvent;
	
	/**
	 * UnknownEvent (0) means no request is pending, so the next resume finishes the activity.
	 */
	static final int UnknownEvent = 0;
	static final int Takeover = 1;
	static final int Offerwall = 2;
	static final int Moreapps = 3;
	static final int CustomerSupport = 4;
	static final int EventTracking = 5;
	static final int Purchase = 6; 
	
	/**
	 * Holds the event name for EventTracking or the item for Purchase; it is cleared to "" after
	 * each OnLastEvent.
	 */
	static String mStrExtra;
	/**
	 * Set true by onDestroy and false by onCreate, so the default branch of OnLastEvent does not
	 * call finish on an activity that is already gone.
	 */
	static boolean mAlreadyDestroyed = false;
	/**
	 * Native handle passed to every native callback; while it is 0, onDestroy skips
	 * nativeActivityDestroyed.
	 */
	private static int mDelegate = 0;

	/**
	 * Resets the delegate to 0, so setListener must be called after construction; with a null
	 * context no activity starts and mContext keeps its earlier value.
	 */
	public GPMunerisService(Context context) {
		mDelegate = 0;
		if (context != null) { 
			mContext = context;
			createResultActivity();
		}
	}
	
	/**
	 * Finishing the activity runs its onDestroy, which may send the native destroy notice.
	 */
	public void destory() {
		Log.d("GPMunerisService", "destory");
		if(mResultActivity != null)
		{
			mResultActivity.finish();
		}
	}
	
	/**
	 * Native entry points; each one receives the delegate set through setListener.
	 */
	public native static void nativeActivityDestroyed(int nDelegate);
	public static native void nativeOutblazePurchaseSuccessed(int nDelegate, String purchaseInfo, String itemCategory);
	public static native void nativeOutblazePurchaseFailed(int nDelegate, String failureInfo);
	public static native void nativeRecivedFreeShopPoint(int nDelegate, int quantity, String source);
	
	/**
	 * Set in onCreate and cleared in onDestroy; Callbacks finish the activity through this field.
	 */
	private static GPResultActivity mResultActivity = null;
	
	
	/**
	 * Posted to the UI thread; FLAG_ACTIVITY_NEW_TASK is set on the intent used to start the
	 * activity from this context.
	 */
	public void createResultActivity()
	{
		Activity activity = (Activity)mContext;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent resultIntent = new Intent(mContext, GPResultActivity.class);
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(resultIntent);
			}
		});
	  
	}
	
	public void setListener(int nDelegate)
	{
		mDelegate = nDelegate;
	}
	
	/**
	 * Only records the request, which is carried out on the next resume of the result activity; a
	 * later call before that resume replaces it.
	 */
	public void onShowTakeovers() {
		mLastEvent = Takeover;
	}
	
	public void onShowOfferwall() {
		mLastEvent = Offerwall;
	}
	
	public void onShowMoreApps() {
		mLastEvent = Moreapps;
	}
	
	public void onShowCustomerSupprot() {
		mLastEvent = CustomerSupport;
	}
	
	public void onEventCompleted(String strEvent) {
		mLastEvent = EventTracking;
		mStrExtra = strEvent;
	}
	
	/**
	 * The item is handed to VirtualStore.purchase when the activity next resumes.
	 */
	public void requestPurchase(String strItem) {
		mLastEvent = Purchase;
		mStrExtra = strItem;
	}
	
	public static class GPResultActivity extends android.app.Activity {
		static FrameLayout mLayout = null;
		private Callbacks onCallback = new Callbacks();
		/**
		 * When true, onDestroy skips nativeActivityDestroyed; it is set for Offerwall, Purchase
		 * and a failed non-cancelled purchase.
		 */
		boolean mLastDeleted = false;
		@Override
		protected void onCreate (Bundle savedInstanced) {
			// Muneris gets onCreate and the callback before super.onCreate runs.
			Muneris.onCreate(this, savedInstanced);
			Muneris.setCallback(onCallback);
			super.onCreate(savedInstanced);
			
			// Makes this instance the one that Callbacks and destory finish.
			mResultActivity = this;
			mAlreadyDestroyed = false;
			
			((RAVM)mContext).SetOnPause(true);
		}
		
		@Override
		protected void onDestroy() {
			((RAVM)mContext).SetAbsoluteRunning(false);
			// The native notice is sent only while mResultActivity is still set, mLastDeleted is
			// false and a delegate exists.
			Muneris.onDestroy(this);
			super.onDestroy();
			if(mResultActivity != null)
			{
				mResultActivity = null;
				if (mLastDeleted == false && mDelegate != 0)
					nativeActivityDestroyed(mDelegate);
			}
			// Set again to false when the next result activity is created.
			mAlreadyDestroyed = true;
		}
		
		@Override
		protected void onStart() {
			super.onStart();
			Muneris.onStart(this);
		}
		
		@Override
		protected void onRestart() {
			super.onRestart();
			Muneris.onRestart(this);
		}
		
		@Override
		protected void onStop() {
			Muneris.onStop(this);
			super.onStop();
		}
		
		@Override
	    protected void onPause() {
	        Muneris.onPause(this);
	        super.onPause();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			Muneris.onResume(this);
			// Runs after Muneris.onResume so the SDK is resumed before the pending request is
			// reported.
			OnLastEvent();
		}

		@Override
		protected void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
			// Muneris sees the result first, so its own flows receive their results.
			Muneris.onActivityResult(this, nRequestCode, nResultCode, data);
			super.onActivityResult(nRequestCode,  nResultCode, data);
		}
		
	    /**
	     * Example: after requestPurchase("gem"), mLastEvent is 6, so this sets mLastDeleted, calls
	     * VirtualStore.purchase("gem", this), skips SetAbsoluteRunning(true) and resets the state
	     * to 0 and "".
	     */
	    void OnLastEvent() {
	    	switch(mLastEvent) {
		    	case Takeover :
		    		AppEvents.report("featured", this);
		    		break;
		    	case Offerwall :
		    		mLastDeleted = true;
		    		AppEvents.report("offers", this);
		    		break;
		    	case Moreapps :
		    		AppEvents.report("moreapps", this);
		    		break;
		    	case CustomerSupport :
		    		AppEvents.report("customersupport", this);
		    		break;
		    	case EventTracking :
		    		AppEvents.report(mStrExtra, this);
		    		break;
		    	case Purchase :
		    		mLastDeleted = true;
		    		VirtualStore.purchase(mStrExtra, this);
		    		break;
		    	default :
		    		if (mAlreadyDestroyed == false) {
			    		finish();
		    		}
	    			break;
	    	}
	    	
	    	// Every event except Purchase, including the default branch, calls
	    	// SetAbsoluteRunning(true) on the main activity.
	    	if(mLastEvent != Purchase) {
	    		((RAVM)mContext).SetAbsoluteRunning(true);
	    	}
	    	
	    	// After this reset, a resume with no new request takes the default branch and finishes
	    	// the activity.
	    	mLastEvent = UnknownEvent;
	    	mStrExtra = "";
	    }
		
	    class Callbacks implements BannerAdCallback, TakeoverCallback, TextMessageCallback, 
	    UntypedMessageCallback, PurchaseStatusCallback, ProductMessageCallback, VirtualStoreCallback {

			@Override
			public void onBannerAdInit(BannerAdEvent event) {
				// Requests a 320 by 50 banner.
				event.setBannerSize(new Dimension(320, 50));
			}

			@Override
			public void onBannerAdLoad(BannerAdEvent event,
					BannerAdResponse response) {

				// If the response has a banner ad view and it is not in a current view
				if ( response.getBannerAdView() != null && response.getBannerAdView().getParent() == null ) {
					// UI must be changed within runOnUiThread

					runOnUiThread( new Runnable() {
						public void run() {
			                // The layout is static and created once, then added to the main
			                // activity's content, not to this activity.
			                if(mLayout == null) {
				    			mLayout = new FrameLayout(mContext);
				    			((Activity)mContext).addContentView(mLayout,  new ViewGroup.LayoutParams(
				    			        ViewGroup.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				    			mLayout.setFocusable(true);
			                }

			                // Clearing the layout first keeps only the newest banner on screen.
			                mLayout.removeAllViews();
			                mLayout.addView(response.getBannerAdView(), new FrameLayout.LayoutParams(
			                		FrameLayout.LayoutParams.MATCH_PARENT,
			                		FrameLayout.LayoutParams.MATCH_PARENT,
			                        Gravity.NO_GRAVITY));
			                mLayout.requestFocus();
						}
					});
				}
			}

			@Override
			public void onBannerAdDismiss(BannerAdEvent event) { 
			}

			@Override
			public void onBannerAdFail(BannerAdEvent event, BannerAdException exception) {
			}
			
			@Override
			public void onTakeoverRequestStart(TakeoverEvent event) {
			}
			
			@Override
			public void onTakeoverLoad(TakeoverEvent event, TakeoverResponse response) {
				response.showBuiltInView();
			}
			
			@Override
			public void onTakeoverDismiss(TakeoverEvent event) {
				// Dismissing a takeover finishes the result activity, as the request end does
				// below.
				mResultActivity.finish();
			}
			
			@Override
			public void onTakeoverFail(TakeoverEvent event,
					TakeoverException exception) {
				Log.d("Outblaze", exception.getMessage() + " : " + exception.toString());
			}
			
			@Override
			public void onTakeoverRequestEnd(TakeoverEvent event) {
				mResultActivity.finish();
			}

			@Override
			public void onTextMessageReceive(TextMessage message) {
				runOnUiThread( new Runnable() {
					public void run() {
					}
				});
			}

			@Override
			public void onUntypedMessageReceive(Message message) {
				Log.d("Outblaze", "onUntypedMessageReceive");
				runOnUiThread( new Runnable() {
					public void run() {
					}
				});
			}

			@Override
			public void onProductPackagesQuery(
					List<ProductPackage> productPackages,
					VirtualStoreException exception) {
				Log.d("Outblaze", "productPackagesQuery");
			}

			@Override
			public void onProductsQuery(List<Product> products,
					VirtualStoreException exception) {
				Log.d("Outblaze", "productsQuery");
			}

			@Override
			public void onProductPackagePurchase(ProductPackage productPackage, VirtualStoreException exception) {
				// On success, the order number and the package text go to native code and the
				// activity finishes. A cancel reports a failure but leaves the activity open and
				// mLastDeleted unchanged. Any other error reports the exception text, sets
				// mLastDeleted and finishes.
				if (exception == null) {

					nativeOutblazePurchaseSuccessed(mDelegate, String.valueOf(productPackage.getOrder()), productPackage.toString());
					mResultActivity.finish();
				} else {
					if(exception instanceof VirtualStorePurchaseCancelledException) {
						nativeOutblazePurchaseFailed(mDelegate, "Purchase cancelled for user");
					} else {
					    Log.d("Outblaze","purchase error : " + exception.toString());
						nativeOutblazePurchaseFailed(mDelegate, exception.toString());
						mLastDeleted = true;
						mResultActivity.finish();
					}
				}
			}

			@Override
			public void onProductPackagesRestore(
					List<ProductPackage> productPackages,
					VirtualStoreException exception) {
				Log.d("Outblaze", "productRestore");
			}

			@Override
			public void onProductMessageReceive(ProductMessage pMessage) {
				ArrayList<ProductPackageBundle> pItems = pMessage.getProductPackageBundles();
				// A bundle from source "iap" ends the loop at the first bundle with no native
				// call. Any other source reports each bundle: a "console" message with bundles of
				// 10 and 5 gives two calls, (10, "console") and (5, "console").
				for (ProductPackageBundle pBuy : pItems) {
					String strContents = "";
					
					if (pMessage.getSource().equals("iap") ) {
		                if (pMessage.getText("text") != null) {
		                	strContents = pMessage.getText("text");
		                }
					} else {
						String strFrom;
						if (pMessage.getSource().equals("console")) {
							strFrom = pMessage.getSource();
						} else {
							strFrom = pMessage.getSource();
						}
	                	nativeRecivedFreeShopPoint(mDelegate, pBuy.getQuantity(), strFrom);
	                	continue;
					}
					break;
				}

			}
		}
	}
}
