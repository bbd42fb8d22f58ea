/*
 * Stand-in for the Flurry ad SDK's internals (an ad service, not served here and not rebuilt):
 * the exception the notification centre throws when a listener cannot be registered.
 */
package com.google.ads.mediation.flurry.a.a;

public class g extends Exception {
	public g(String msg) {
		super(msg);
	}
}
