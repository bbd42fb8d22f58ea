/*
 * Stand-in for the Flurry ad SDK's internals (an ad service, not served here and not rebuilt):
 * its log, written to the Android log.
 */
package com.google.ads.mediation.flurry.a.e;

import android.util.Log;

public final class a {
	public static void a(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void a(String tag, String msg, Throwable t) {
		Log.d(tag, msg, t);
	}
}
