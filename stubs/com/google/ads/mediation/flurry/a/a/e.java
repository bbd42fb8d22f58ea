/*
 * Stand-in for the Flurry ad SDK's internals (an ad service, not served here and not rebuilt):
 * the type of a listener for an ad space's notifications.
 */
package com.google.ads.mediation.flurry.a.a;

public interface e {
}
