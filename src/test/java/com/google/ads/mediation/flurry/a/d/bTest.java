/*
 * Exercises b with a real FrameLayout as the host and f as the error callback, which collects
 * codes in errs. The test expects b() to add one child view, d() and e() to make it VISIBLE and
 * GONE, and c() to remove it. A valid start reports no error.
 */
package com.google.ads.mediation.flurry.a.d;

import static com.google.ads.mediation.flurry.a.a.d.INVALID_REQUEST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.mediation.flurry.a.a.j;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class bTest {
	private final List<Object> errs = new ArrayList<>();
	private final f cb = (c, code) -> errs.add(code);
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void startShowHideStop() throws Exception {
		FrameLayout vg = new FrameLayout(ctx);
		b c = new b(ctx, "key", new j("s1"), vg, cb);
		c.b();
		assertEquals(1, vg.getChildCount());
		View ad = vg.getChildAt(0);
		c.d();
		// e() run on another thread leaves the view visible; only the main-thread call after it
		// hides the view.
		Thread t = new Thread(c::e);
		t.start();
		t.join();
		assertEquals(View.VISIBLE, ad.getVisibility());
		c.e();
		assertEquals(View.GONE, ad.getVisibility());
		c.d();
		assertEquals(View.VISIBLE, ad.getVisibility());
		c.c();
		assertEquals(0, vg.getChildCount());
		assertTrue(errs.isEmpty());
	}

	@Test
	public void startErrors() {
		FrameLayout vg0 = new FrameLayout(ctx), vg = new FrameLayout(ctx), vg2 = new FrameLayout(ctx);
		// An empty key and a second b on the same j id s3 each report INVALID_REQUEST and add no
		// view, while the first s3 instance keeps its view; calling d() on the failed one adds
		// nothing.
		new b(ctx, "", new j("s2"), vg0, cb).b();
		b c1 = new b(ctx, "key", new j("s3"), vg, cb);
		c1.b();
		b c2 = new b(ctx, "key", new j("s3"), vg2, cb);
		c2.b();
		c2.d();
		assertEquals(List.of(INVALID_REQUEST, INVALID_REQUEST), errs);
		assertEquals(0, vg0.getChildCount());
		assertEquals(0, vg2.getChildCount());
		assertEquals(1, vg.getChildCount());
		c2.c();
		c1.c();
	}
}
