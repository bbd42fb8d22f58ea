/*
 * Keeps the key s and the ad space name it was given. b() is only a check that throws a.a.f,
 * naming the ad space, when the key is null or empty. c() does nothing.
 */
package com.google.ads.mediation.flurry.a.d;

import android.content.Context;
import android.text.TextUtils;

/**
 * The ad project session that b starts and stops: opened with the app's key for one ad space.
 * b() fails with a.a.f when there is no key; c() ends the session, which holds nothing open.
 */
final class a {
    private final String b;
    private final String c;

    a(Context context, String s, String adSpaceName)
    {
        b = s;
        c = adSpaceName;
    }

    void b() throws com.google.ads.mediation.flurry.a.a.f
    {
        if(TextUtils.isEmpty(b)) {
            throw new com.google.ads.mediation.flurry.a.a.f("no api key for ad space: " + c);
        }
    }

    void c()
    {
    }
}
