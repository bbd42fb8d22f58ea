/*
 * Listener that b passes to e; its a() and b() turn b's j flag on and off. a() hands b's h_3 to
 * g.a under a().a(), then hands b's c to g.a. A failure in the first step goes to b's weak
 * callback, split into INVALID_REQUEST and INTERNAL_ERROR the same way as in b.b().
 */
package com.google.ads.mediation.flurry.a.d;

import com.google.ads.mediation.flurry.a.a.g;

final class d
    implements com.google.ads.mediation.flurry.a.b.a
{

	final b a_4;
    private final String b_3;

    d(b adspacecontroller)
    {
        a_4 = adspacecontroller;
        b_3 = d.class.getSimpleName();
    }

    /**
     * j is set only after both g calls return, so a failed a() can run again later.
     */
    @Override
    public void a()
    {
        if(!a_4.j) {
            com.google.ads.mediation.flurry.a.e.a.a(b_3, "start ad space: " + a_4.a().a());
            try {
                a_4.g.a(a_4.a().a(), a_4.h_3);
            } catch(g rendererror) {
                com.google.ads.mediation.flurry.a.e.a.a(b_3, "failed to register listener for ad space notification", rendererror);
                f callback = a_4.d_2.get();
                if(callback != null)
                    callback.a(a_4, com.google.ads.mediation.flurry.a.a.d.INVALID_REQUEST);
                return;
            }
            catch(Exception exception) {
                com.google.ads.mediation.flurry.a.e.a.a(b_3, "failed to register listener for ad space notification", exception);
                f callback = a_4.d_2.get();
                if(callback != null)
                    callback.a(a_4, com.google.ads.mediation.flurry.a.a.d.INTERNAL_ERROR);
                return;
            }
            a_4.g.a(a_4.c);
            a_4.j = true;
        }
    }

    /**
     * j is cleared before the g calls, so b's d() and e() stop acting at once.
     */
    @Override
    public void b()
    {
        if(a_4.j) {
            com.google.ads.mediation.flurry.a.e.a.a(b_3, "stop ad space: " + a_4.a().a());
            a_4.j = false;
            a_4.g.b(a_4.c);
            a_4.g.b(a_4.a().a(), a_4.h_3);
        }
    }
}
