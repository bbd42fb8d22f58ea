/*
 * Stand-in for the Facebook SDK's Response (not served, not rebuilt): a stand-in request's outcome.
 */
package com.facebook;

public class Response {
	private final FacebookRequestError mError;

	public Response(FacebookRequestError error) {
		mError = error;
	}

	public FacebookRequestError getError() {
		return mError;
	}
}
