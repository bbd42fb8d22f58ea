/*
 * Holds one bound billing service in mService. It is set when startSetup's connection arrives and
 * cleared by a disconnect or by dispose. Every other public method calls it directly, so those
 * methods may only run after a setup that reported success. Purchases reach callers in two ways.
 * queryInventoryAsync returns the verified owned items. launchPurchaseFlow stores a request code
 * and a listener, which handleActivityResult later matches and clears, so only one buy flow is
 * tracked at a time.
 */
package com.dravirio.platform.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (API version 3, item type "inapp") for GPInAppBilling: binds Play's billing
 * service, lists and consumes the owned purchases and runs the buy flow. Every purchase Play hands over
 * is checked against the app's public key (RSA, SHA1withRSA). The service calls are short binder calls
 * made on the caller's thread; the listeners are answered on the main thread.
 */
public class IabHelper
{
	// Google Play's response codes used here.
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;
	public static final int BILLING_UNAVAILABLE = 3;
	// The helper's own codes, kept apart from Play's.
	public static final int REMOTE_FAILED = -1;
	public static final int BAD_RESPONSE = -2;
	public static final int VERIFICATION_FAILED = -3;

	/**
	 * Sent with every service call: the billing API level, the item type, and the Bundle key from
	 * which Play's response code is read.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";

	Context mContext;
	String mPublicKey;
	IInAppBillingService mService;
	ServiceConnection mConnection;
	/**
	 * Bound to the main looper, so listeners posted through it run on the UI thread whichever
	 * thread made the call.
	 */
	Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * These two fields hold the request code and listener of the purchase flow in progress. A null
	 * listener means no flow is pending, and handleActivityResult tests that first.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }

	public IabHelper(Context context, String base64PublicKey)
	{
		mContext = context.getApplicationContext();
		mPublicKey = base64PublicKey;
	}

	/** Answers once the service is bound: success if it supports in-app billing v3. */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// On success the listener is answered from onServiceConnected, after bindService has
		// returned. A bind that fails is answered at once, further down.
		mConnection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				mService = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try
				{
					// asInterface gives null for a null binder. That case and a refusal of v3 both
					// report BILLING_UNAVAILABLE, so the caller sees one code for either.
					if (mService == null)
						result = new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device");
					else if (mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE) != OK)
						result = new IabResult(BILLING_UNAVAILABLE, "In-app billing v3 not supported");
					else
						result = new IabResult(OK, "Setup successful");
				}
				catch (RemoteException e)
				{
					result = new IabResult(REMOTE_FAILED, "Billing service failed: " + e);
				}
				listener.onIabSetupFinished(result);
			}
			public void onServiceDisconnected(ComponentName name)
			{
				// A disconnect only clears the service reference. No listener is told, so later
				// calls find mService null.
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the bind intent explicit, naming only the Play Store package.
		intent.setPackage("com.android.vending");
		if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE))
		{
			// Cleared so that dispose does not try to unbind a connection that was never bound.
			mConnection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device"));
		}
	}

	/** Lists the owned purchases, page by page; those whose signature does not verify are left out. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		// Holds the purchases from all pages read. If a page fails, the purchases from the pages
		// already read are still handed to the listener along with the failure result.
		final List<Purchase> owned = new ArrayList<Purchase>();
		IabResult result = new IabResult(OK, "Inventory refreshed");
		try
		{
			// null asks for the first page. Each response's continuation token asks for the next
			// page, and a response without a token ends the loop. Example: a first response
			// carrying a token followed by a second without one makes exactly two getPurchases
			// calls.
			String continuation = null;
			do
			{
				Bundle b = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE, continuation);
				int code = b.getInt(RESPONSE_CODE);
				// A non-OK page stops paging and becomes the result, carrying Play's own code.
				if (code != OK)
				{
					result = new IabResult(code, "Error listing purchases");
					break;
				}
				ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The two lists are read as parallel: entry i of signatures is Play's signature of
				// entry i of data.
				for (int i = 0; i < data.size(); i++)
				{
					// A purchase that fails verification is dropped without comment, and the
					// overall result stays OK.
					if (verify(data.get(i), signatures.get(i)))
						owned.add(new Purchase(data.get(i), signatures.get(i)));
				}
				continuation = b.getString("INAPP_CONTINUATION_TOKEN");
			} while (continuation != null);
		}
		catch (RemoteException e)
		{
			result = new IabResult(REMOTE_FAILED, "Billing service failed: " + e);
		}
		catch (JSONException e)
		{
			// A purchase that verifies but whose JSON does not parse ends the whole query with
			// BAD_RESPONSE.
			result = new IabResult(BAD_RESPONSE, "Bad purchase data: " + e);
		}
		// result is reassigned above, so it is not effectively final. The anonymous Runnable can
		// only capture a final copy.
		final IabResult answer = result;
		mMainHandler.post(new Runnable()
		{
			public void run()
			{
				listener.onQueryInventoryFinished(answer, new Inventory(owned));
			}
		});
	}

	/** Consumes the purchase by its token, so the item can be bought again; listener may be null. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		int code;
		try
		{
			// The consume is keyed only by the purchase token. The resulting code is Play's own
			// value, 0 on success, or REMOTE_FAILED.
			code = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
		}
		catch (RemoteException e)
		{
			code = REMOTE_FAILED;
		}
		final IabResult result = new IabResult(code, code == OK ? "Consumed " + purchase.getOrderId() : "Error consuming " + purchase.getOrderId());
		// Without a listener the purchase is still consumed; only the report is skipped.
		if (listener == null) return;
		mMainHandler.post(new Runnable()
		{
			public void run()
			{
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/**
	 * Starts Play's purchase screen for sku, for result with requestCode; the result comes back through
	 * handleActivityResult. A buy request Play refuses answers the listener at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		try
		{
			Bundle b = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE, extraData);
			int code = b.getInt(RESPONSE_CODE);
			if (code != OK)
			{
				// A refused request is answered with Play's code and no purchase. mRequestCode and
				// mPurchaseListener are left untouched.
				listener.onIabPurchaseFinished(new IabResult(code, "Unable to buy " + sku), null);
				return;
			}
			PendingIntent buyIntent = b.getParcelable("BUY_INTENT");
			// The code and listener are stored before the screen starts, so its result can be
			// matched to them.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (RemoteException | IntentSender.SendIntentException e)
		{
			// If the screen cannot start, the pending listener is cleared, so a later result with
			// the same request code is not routed to it.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(REMOTE_FAILED, "Unable to start purchase of " + sku + ": " + e), null);
		}
	}

	/** False unless the result belongs to the running purchase flow; otherwise answers its listener. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returning false lets the activity route other results elsewhere. The listener is cleared
		// before it is answered, so each flow is answered only once.
		if (mPurchaseListener == null || requestCode != mRequestCode) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		// A missing intent or a missing extra counts as OK here, leaving the activity result code
		// to decide. Example: RESULT_CANCELED with no data gives OK here, and the next line turns
		// it into USER_CANCELED.
		int code = data == null ? OK : data.getIntExtra(RESPONSE_CODE, OK);
		// A result that is not RESULT_OK becomes USER_CANCELED only if it carries no error code of
		// its own. Otherwise Play's code is kept.
		if (resultCode != Activity.RESULT_OK && code == OK) code = USER_CANCELED;
		if (code == USER_CANCELED)
		{
			listener.onIabPurchaseFinished(new IabResult(code, "Purchase cancelled"), null);
			return true;
		}
		if (code != OK)
		{
			listener.onIabPurchaseFinished(new IabResult(code, "Purchase failed"), null);
			return true;
		}
		// With data null both strings are null and verify returns false. So an OK result that
		// arrives without data reports VERIFICATION_FAILED.
		String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (!verify(json, signature))
		{
			listener.onIabPurchaseFinished(new IabResult(VERIFICATION_FAILED, "Purchase signature not verified"), null);
			return true;
		}
		try
		{
			// Verification ran on the raw JSON before parsing, so the Purchase keeps exactly the
			// text that was signed.
			listener.onIabPurchaseFinished(new IabResult(OK, "Purchase successful"), new Purchase(json, signature));
		}
		catch (JSONException e)
		{
			listener.onIabPurchaseFinished(new IabResult(BAD_RESPONSE, "Bad purchase data: " + e), null);
		}
		return true;
	}

	public void dispose()
	{
		// Unbinds only a connection that was bound. The fields are cleared either way, so the
		// service methods need a new startSetup after this.
		if (mConnection != null) mContext.unbindService(mConnection);
		mConnection = null;
		mService = null;
		mPurchaseListener = null;
	}

	/** True if signature is Play's signature of data under the app's public key. */
	boolean verify(String data, String signature)
	{
		// A null data or signature fails at once, before any key work is done.
		if (data == null || signature == null) return false;
		try
		{
			Signature s = Signature.getInstance("SHA1withRSA");
			// The key is decoded and rebuilt on every call from the Base64 X.509 form given to the
			// constructor.
			s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			// The signature covers the UTF-8 bytes of the JSON exactly as received, so any
			// re-encoding of the text would make it fail.
			s.update(data.getBytes("UTF-8"));
			return s.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			// A key or signature that does not decode verifies nothing.
			return false;
		}
	}
}
