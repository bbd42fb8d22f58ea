/*
 * Tests the virtual-store bridge. Each event called on a new GPMunerisService opens
 * GPResultActivity, which the test builds from the queued intent and then watches finish, show a
 * dialog or pass product messages to native code. SG records the four native methods as strings in
 * n. up clears n and sets a one-package store catalog, gold at 0.99, before RAVM is built. Each
 * test checks the whole of n, in order, at its end.
 */
package com.dravirio.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import com.dalmevia.google.RAV.RAVM;
import com.dravirio.platform.GPMunerisService.GPResultActivity;
import java.util.*;
import java.util.function.Consumer;
import muneris.android.virtualstore.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPMunerisServiceTest.SG.class)
public class GPMunerisServiceTest {
	@Implements(GPMunerisService.class)
	public static class SG {
		static List<String> n = new ArrayList<>();
		@Implementation protected static void nativeActivityDestroyed(int d) { n.add(d + " destroyed"); }
		@Implementation protected static void nativeOutblazePurchaseSuccessed(int d, String o, String p) { n.add(d + " ok " + p + " " + o); }
		@Implementation protected static void nativeOutblazePurchaseFailed(int d, String m) { n.add(d + " fail " + m); }
		@Implementation protected static void nativeRecivedFreeShopPoint(int d, int q, String s) { n.add(d + ":" + q + " " + s); }
	}

	RAVM ravm;

	@Before public void up() {
		SG.n.clear();
		VirtualStore.setProductPackages(List.of(new ProductPackage("gold", "0.99", null)));
		ravm = Robolectric.buildActivity(RAVM.class).setup().get();
	}

	/**
	 * Passes the event to a fresh bridge with listener 5 and requires that it queued
	 * GPResultActivity. The activity is built with setup, so any dialog or purchase it starts on
	 * create and resume has already run.
	 */
	ActivityController<GPResultActivity> run(Consumer<GPMunerisService> ev) {
		GPMunerisService s = new GPMunerisService(ravm);
		s.setListener(5);
		ev.accept(s);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GPResultActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(GPResultActivity.class, i).setup();
	}

	/**
	 * Title of the most recent dialog, which must be an AlertDialog.
	 */
	static String title() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	@Test public void noEventClosesTellingNative() {
		// Two runs with no event both finish at once, yet only one destroyed report is expected:
		// the first activity is destroyed and the second never is.
		ActivityController<GPResultActivity> c = run(s -> {});
		assertTrue(c.get().isFinishing());
		c.destroy();
		assertTrue(run(s -> {}).get().isFinishing());
		assertEquals(List.of("5 destroyed"), SG.n);
	}

	@Test public void takeoverOnResumeClosesOnDismiss() {
		// The takeover dialog, titled featured, keeps the activity open until it is dismissed; the
		// finish follows only after the main looper handles the dismissal.
		ActivityController<GPResultActivity> c = run(GPMunerisService::onShowTakeovers);
		assertEquals("featured", title());
		assertFalse(c.get().isFinishing());
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.get().isFinishing());
		c.destroy();
		assertEquals(List.of("5 destroyed"), SG.n);
	}

	@Test public void offerwallClosesSilently() {
		// The offerwall dialog is titled offers, and destroying its activity reports nothing to
		// native code.
		ActivityController<GPResultActivity> c = run(GPMunerisService::onShowOfferwall);
		assertEquals("offers", title());
		c.destroy();
		assertEquals(List.of(), SG.n);
	}

	@Test public void purchaseResultsAndPointsToNative() {
		// Three purchases are made in turn. The paid one finishes the activity and reports success
		// with an order id. The cancelled one leaves the activity open. The one left unpaid
		// finishes it and reports a VirtualStoreException.
		ActivityController<GPResultActivity> c = run(s -> { s.requestPurchase("gold"); VirtualStore.payNextPurchase(); });
		assertTrue(c.get().isFinishing());
		c.destroy();
		c = run(s -> { s.requestPurchase("gold"); VirtualStore.cancelNextPurchase(); });
		assertFalse(c.get().isFinishing());
		c.destroy();
		c = run(s -> s.requestPurchase("gold"));
		assertTrue(c.get().isFinishing());
		// The private onCallback field is read by reflection so that product messages can be fed
		// straight to the activity's callback.
		GPResultActivity.Callbacks cb = ReflectionHelpers.getField(c.get(), "onCallback");
		Product p = new Product("pts");
		// A console message with two bundles gives one points report per bundle, 2 and 3, with the
		// source console; the iap message adds no report, as the expected list shows.
		cb.onProductMessageReceive(new ProductMessage("console", null, new ArrayList<>(List.of(new ProductPackageBundle(p, 2), new ProductPackageBundle(p, 3)))));
		cb.onProductMessageReceive(new ProductMessage("iap", null, new ArrayList<>(List.of(new ProductPackageBundle(p, 4)))));
		c.destroy();
		// The order id varies, so the success report is matched against the pattern 'order-' plus
		// digits; the report itself is the assertion message on failure.
		assertTrue(SG.n.get(0), SG.n.get(0).matches("5 ok gold order-\\d+"));
		assertEquals(List.of("5 fail Purchase cancelled for user",
				"5 fail muneris.android.virtualstore.exception.VirtualStoreException: Purchase not paid",
				"5:2 console", "5:3 console"), SG.n.subList(1, SG.n.size()));
	}
}
