/*
 * Stand-in for the Flurry ad SDK's internals (an ad service, not served here and not rebuilt):
 * the exception an ad project session throws when it cannot start.
 */
package com.google.ads.mediation.flurry.a.a;

public class f extends Exception {
	public f(String msg) {
		super(msg);
	}
}
