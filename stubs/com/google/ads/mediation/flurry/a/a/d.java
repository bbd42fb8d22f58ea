/*
 * Stand-in for the Flurry ad SDK's internals (an ad service, not served here and not rebuilt):
 * the error codes an ad space's callback is told.
 */
package com.google.ads.mediation.flurry.a.a;

public enum d {
	INVALID_REQUEST,
	INTERNAL_ERROR
}
