/*
 * Its one method receives the b concerned and an a.a.d value.
 */
package com.google.ads.mediation.flurry.a.d;

/**
 * Implemented by b's caller: told when its ad space cannot be started.
 */
public interface f {
    void a(b adspacecontroller, com.google.ads.mediation.flurry.a.a.d errorcode);
}
