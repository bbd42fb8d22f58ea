/*
 * Stand-in for the Flurry ad SDK's internals (an ad service, not served here and not rebuilt):
 * the callback the scheduler starts (a()) and stops (b()) an ad space with.
 */
package com.google.ads.mediation.flurry.a.b;

public interface a {
	void a();

	void b();
}
