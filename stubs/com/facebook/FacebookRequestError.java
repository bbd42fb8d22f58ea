/*
 * Stand-in for the Facebook SDK's FacebookRequestError (not served, not rebuilt): why a stand-in
 * request failed.
 */
package com.facebook;

public class FacebookRequestError {
	private final String mMessage;

	public FacebookRequestError(String message) {
		mMessage = message;
	}

	@Override
	public String toString() {
		// Gives only the message; the SDK's toString lists status, code, type and message in
		// braces.
		return mMessage;
	}
}
