/*
 * Only stores the b passed to its constructor, in the final field a, and declares no methods.
 */
package com.google.ads.mediation.flurry.a.d;

/**
 * b's listener for the notifications of its ad space; d registers it and removes it again.
 */
final class e
    implements com.google.ads.mediation.flurry.a.a.e
{
    final b a;

    e(b adspacecontroller)
    {
        a = adspacecontroller;
    }
}
