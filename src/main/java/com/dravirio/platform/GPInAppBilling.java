/*
 * Sells in-app items through IabHelper and reports each purchase to native code keyed by
 * mDelegate. The constructor starts helper setup, and once it succeeds the inventory is queried
 * and every purchase found in it is consumed. requestPurchase stores the item, request code and
 * extra data in statics and starts GPResultActivity. That activity launches the purchase flow from
 * onResume, reports the outcome, consumes a successful purchase and finishes, while its
 * onActivityResult passes results to the helper.
 */
package com.dravirio.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.dalmevia.google.RAV.RAVM;
import com.dravirio.platform.utils.IabHelper;
import com.dravirio.platform.utils.IabResult;
import com.dravirio.platform.utils.Inventory;
import com.dravirio.platform.utils.Purchase;

import java.net.URLEncoder;
import java.util.List;

public class GPInAppBilling 
{
	/**
	 * Statics shared with the nested activity; constructing a new instance replaces mHelper for
	 * every caller.
	 */
	private static Context mContext;
	static int mDelegate;
	static IabHelper mHelper; 
	static String mItemID;
	static int mRequestCode;
	static String mExtraData;
	static Activity mResultActivity;

	boolean mIsPremium = false;
	boolean mSubscribedToInfinite = false;
	
	/**
	 * With a null context nothing is set up and earlier statics stay. A setup failure nulls
	 * mHelper, after which requestPurchase returns false.
	 */
	public GPInAppBilling(Context mcontext, String strPublicKey)
	{
		if(mcontext != null)
		{
			mDelegate = 0;
			mContext = mcontext;
			mHelper = new IabHelper(mContext, strPublicKey);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				public void onIabSetupFinished(IabResult result)
				{
					if (!result.isSuccess()) {
						mHelper = null;
						complain("Problem setting up in-app: " + result);
						return;
					}
					
					if(mHelper != null)
					{
				    	mHelper.queryInventoryAsync(mGotInventoryListener);
					}
			    }
			});
		
		}
	}
	/**
	 * After this, requestPurchase returns false until a new instance is constructed.
	 */
	public void destroy()
	{
		if (mHelper != null) 
		{
			mHelper.dispose();
			mHelper = null;
	    }
	}
	public void setListener(int nDelegate)
	{
		mDelegate = nDelegate;
	}
	/**
	 * Returns true as soon as the activity is started, not when the purchase ends; the outcome
	 * comes later through the native callbacks. Returns false when there is no context, or when
	 * mHelper is null after a failed setup or destroy.
	 */
	public boolean requestPurchase(String strItemID, int nRequestCode, String strExtra)
	{
		boolean bResult = false;
		if(mContext != null)
		{
			if(mHelper != null)
			{
				bResult = true;
				mItemID = strItemID;
				mRequestCode = nRequestCode;
				mExtraData = strExtra;
				
				Intent nIntent = new Intent(mContext, GPResultActivity.class);		
				nIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				mContext.startActivity(nIntent);
			}
		}
		return bResult;
	}
	/**
	 * Returns early if the helper was disposed meanwhile. Otherwise it calls consumeAsync once per
	 * purchase (none for an empty inventory), and each call is answered by
	 * mConsumeFinishedListener.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
	    {
	        if (mHelper == null) return;

	        if (result.isFailure()) 
	        {
	            complain("Failed to query invntory " + result);
	            return;
	        }
	        
    		List<Purchase> lAllPurchase = inventory.getAllPurchases();
    		for (int i = 0; i < lAllPurchase.size(); i++)
			{
				Purchase now = lAllPurchase.get(i);				
				mHelper.consumeAsync(now, mConsumeFinishedListener);
			}	        
	    }
	};
	/**
	 * Only a failed consume is passed to complain; success needs no action.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
	        new IabHelper.OnConsumeFinishedListener() 
			{
	            public void onConsumeFinished(Purchase purchase, IabResult result) 
	            {
	                if (mHelper == null) return;
	                if (!result.isSuccess()) 
	                {
	                	complain("Error while consuming: " + result);
	                }
	            }
	        };    	
	public static class GPResultActivity extends Activity
	{
		@Override
		 protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        // Called before any content is set, which the platform requires for window
		        // features.
		        requestWindowFeature(Window.FEATURE_NO_TITLE);
		        
		        mResultActivity = this;
				((RAVM) mContext).SetOnPause(false);
		    }

		@Override
		protected void onDestroy()
		{
			mResultActivity = null;
			super.onDestroy();
		}
		/**
		 * Starts the flow with the values requestPurchase stored. A non-null purchase with a
		 * successful result is reported with order id, original JSON, URL-encoded signature and
		 * purchase time as a decimal string, then consumed with no listener. Encoding turns a '+'
		 * in the signature into "%2B" and a '/' into "%2F". Otherwise the result's response code
		 * and message are reported, and either way the activity finishes.
		 */
		@Override
		protected void onResume()
		{
			super.onResume();
        	mHelper.launchPurchaseFlow(this, mItemID, mRequestCode, new IabHelper.OnIabPurchaseFinishedListener() {
     		   @Override 
     		   public void onIabPurchaseFinished(IabResult result, Purchase info) {
     				if(info != null && result.isSuccess())
     				{
     					nativePurchaseSuccessed(mDelegate, info.getOrderId(), info.getOriginalJson(), URLEncoder.encode(info.getSignature()), String.valueOf(info.getPurchaseTime()));
						mHelper.consumeAsync(info, null);
     					
     				}
     				else
     				{
     					nativePurchaseFailed(mDelegate, result.getResponse(), result.getMessage());
     				}
     				finish();
     		   }
     		 },mExtraData );
		}
		/**
		 * Results the helper does not claim fall through to the default handling; a claimed one
		 * resets the stored request to "", "" and -1.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent intent)
		{
			if(mHelper != null)   
			{
			    if(mHelper.handleActivityResult(requestCode, resultCode, intent) == false)
			    {
			    	super.onActivityResult(requestCode, resultCode, intent);
			    }
			    else
			    {
					mItemID = "";
					mExtraData = "";
					mRequestCode = -1;			    	
			    }
			}  
		}		
	}
	void complain(String message) 
	{
	}

	void alert(String message) 
	{
	}
	/**
	 * Implemented in native code; nCode carries the IabResult response code.
	 */
	public static native void nativePurchaseSuccessed(int nDelegate, String strOrderID, String strOriginalJson, String strSignature, String strPurchaseTime);
	public static native void nativePurchaseFailed(int nDelegate, int nCode, String strErrorMessage);
}
