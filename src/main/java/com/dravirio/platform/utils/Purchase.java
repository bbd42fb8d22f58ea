/*
 * Parses the purchase JSON once, at construction. Malformed JSON throws JSONException, but missing
 * fields do not: optString falls back to an empty string and optLong to 0.
 */
package com.dravirio.platform.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play reports it: the purchase JSON, kept as received since the signature
 * covers exactly those bytes, and Play's signature of it.
 */
public class Purchase
{
	String mOriginalJson;
	String mSignature;
	String mOrderId;
	String mToken;
	long mPurchaseTime;

	/**
	 * Parsing happens before any field is set, so a failed parse never yields a partly built
	 * Purchase.
	 */
	public Purchase(String json, String signature) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		mOriginalJson = json;
		mSignature = signature;
		mOrderId = o.optString("orderId");
		mToken = o.optString("purchaseToken");
		mPurchaseTime = o.optLong("purchaseTime");
	}
	public String getOrderId() { return mOrderId; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
	public long getPurchaseTime() { return mPurchaseTime; }
	/** The token that consumes the purchase. */
	public String getToken() { return mToken; }
}
