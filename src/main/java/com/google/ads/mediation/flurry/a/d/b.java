/*
 * Drives one ad space. b() calls b.b() and, only if that throws nothing, passes a() and the d
 * listener held in f to e.a; c() undoes both in reverse. d() and e() call g with c only after the
 * d listener has set j. Start failures go to the weakly held callback as INVALID_REQUEST or
 * INTERNAL_ERROR.
 */
package com.google.ads.mediation.flurry.a.d;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.mediation.flurry.a.a.h;
import com.google.ads.mediation.flurry.a.a.j;
import com.google.ads.mediation.flurry.a.a.l;

import java.lang.ref.WeakReference;

public final class b {
    private final a b;
    final l c;
    private final com.google.ads.mediation.flurry.a.b.a f;
    final com.google.ads.mediation.flurry.a.a.a g;
    final com.google.ads.mediation.flurry.a.a.e h_3;
    private final h e;
    /**
     * Weak, so this controller does not keep the callback alive; get() can return null, so each
     * report checks it.
     */
    final WeakReference<f> d_2;
    /**
     * The thread that last ran d(); e() acts only when called on that same thread.
     */
    private Thread k;
    /**
     * Set and cleared by the d listener; d() and e() do nothing while it is false.
     */
    boolean j;
    /**
     * True between a successful b() and the next c(), so repeated calls to either do nothing.
     */
    private boolean i;

    static final String a_4 = b.class.getSimpleName();

    public b(Context context, String s, j adSpace, ViewGroup viewgroup, f adspacecallback)
    {
        b = new a(context, s, adSpace.h());
        c = new l(context, adSpace, viewgroup);
        e = h.a();
        f = new d(this);
        g = com.google.ads.mediation.flurry.a.a.a.a();
        h_3 = new e(this);
        d_2 = new WeakReference<f>(adspacecallback);
    }

    public j a()
    {
        return c.b();
    }

    /**
     * A com.google.ads.mediation.flurry.a.a.f maps to INVALID_REQUEST and any other exception to
     * INTERNAL_ERROR. i stays false on failure, so b() can be tried again.
     */
    public void b()
    {
        if(!i) {
            com.google.ads.mediation.flurry.a.e.a.a(a_4, "start");
            try {
                b.b();
            } catch (com.google.ads.mediation.flurry.a.a.f fillerror) {
                com.google.ads.mediation.flurry.a.e.a.a(a_4, "failed to start ad project session", fillerror);
                f callback = d_2.get();
                if(callback != null) {
                    callback.a(this, com.google.ads.mediation.flurry.a.a.d.INVALID_REQUEST);
                }
                return;
            } catch (Exception exception) {
                com.google.ads.mediation.flurry.a.e.a.a(a_4, "failed to start ad project session", exception);
                f callback = d_2.get();
                if(callback != null) {
                    callback.a(this, com.google.ads.mediation.flurry.a.a.d.INTERNAL_ERROR);
                }
                return;
            }
            i = true;
            com.google.ads.mediation.flurry.a.e.a.a(a_4, "schedule ad space: " + a().a());
            e.a(a(), f);
        }
    }

    public void c()
    {
        if(i) {
            com.google.ads.mediation.flurry.a.e.a.a(a_4, "unschedule ad space: " + a().a());
            e.b(a(), f);
            i = false;
            com.google.ads.mediation.flurry.a.e.a.a(a_4, "stop");
            b.c();
        }
    }

    public void d()
    {
        if(j) {
            com.google.ads.mediation.flurry.a.e.a.a(a_4, "show");
            k = Thread.currentThread();
            g.c(c);
        }
    }

    /**
     * Example: d() on thread T1 and then e() on T2 calls nothing and leaves k set; e() on T1 calls
     * g.d(c) and clears k.
     */
    public void e()
    {
        if(j) {
            com.google.ads.mediation.flurry.a.e.a.a(a_4, "hide");
            if(k == Thread.currentThread()) {
                g.d(c);
                k = null;
            }
        }
    }


}
