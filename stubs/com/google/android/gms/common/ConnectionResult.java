/*
 * Stand-in for Google Play services' ConnectionResult (the Play services client is not served here and
 * the device's Play services app is a host, not rebuilt): the result codes the project's code reads,
 * and a failed connection's code with the screen (if any) that resolves it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mErrorCode;
	private final Intent mResolution;

	public ConnectionResult(int errorCode, Intent resolution) {
		mErrorCode = errorCode;
		mResolution = resolution;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public boolean hasResolution() {
		return mResolution != null;
	}

	/**
	 * Starts a plain Intent here; Play services starts a PendingIntent and can throw
	 * SendIntentException.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(mResolution, requestCode);
	}
}
