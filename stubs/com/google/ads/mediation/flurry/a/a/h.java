/*
 * Stand-in for the Flurry ad SDK's internals (an ad service, not served here and not rebuilt):
 * the one scheduler. There is no ad server to wait for, so scheduling an ad space starts its
 * callback at once and unscheduling stops it.
 */
package com.google.ads.mediation.flurry.a.a;

import java.util.HashMap;
import java.util.Map;

public final class h {
	private static final h INSTANCE = new h();
	private final Map<com.google.ads.mediation.flurry.a.b.a, j> scheduled = new HashMap<>();

	public static h a() {
		return INSTANCE;
	}

	public void a(j adSpace, com.google.ads.mediation.flurry.a.b.a cb) {
		scheduled.put(cb, adSpace);
		cb.a();
	}

	public void b(j adSpace, com.google.ads.mediation.flurry.a.b.a cb) {
		if (scheduled.remove(cb, adSpace)) {
			cb.b();
		}
	}
}
