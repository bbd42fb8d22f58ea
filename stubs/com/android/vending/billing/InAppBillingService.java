/*
 * Stand-in for Google Play Store's billing service (not served, not rebuilt). Its binder answers unpaid:
 * in-app billing v3 supported, nothing owned, a buy request refused as cancelled. Only a test's own call
 * puts an owned purchase in it (own) or lets the next buy request through (allowBuy); that request gets a
 * PendingIntent for Play's purchase screen, whose result the test hands back.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends Service {
	static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_NOT_OWNED = 8;

	final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	boolean buyAllowed;

	/** Test's call: the user owns the purchase with this token (its JSON and Play's signature). */
	public void own(String token, String json, String signature) {
		owned.put(token, new String[] {json, signature});
	}

	/** Test's call: the next buy request is let through to the purchase screen. */
	public void allowBuy() {
		buyAllowed = true;
	}

	public boolean owns(String token) {
		return owned.containsKey(token);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle b = new Bundle();
			if (!buyAllowed) {
				b.putInt("RESPONSE_CODE", USER_CANCELED);
				return b;
			}
			buyAllowed = false;
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
					.putExtra("sku", sku).putExtra("developerPayload", developerPayload)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			b.putInt("RESPONSE_CODE", OK);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen, PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		// Returns every owned purchase in one page, whatever the type or continuation token and
		// with no INAPP_PURCHASE_ITEM_LIST, unlike Play's service, which filters by type, lists
		// the SKUs and pages large results.
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();
			for (String[] p : owned.values()) {
				data.add(p[0]);
				signatures.add(p[1]);
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", OK);
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return b;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
		}
	};
}
