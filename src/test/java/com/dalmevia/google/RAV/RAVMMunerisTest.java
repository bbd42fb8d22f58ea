/*
 * Robolectric tests of RAVM's store, takeover, free-point and banner callbacks. SR records each
 * call to RAVM's native methods as a string in SR.n, so each test checks the native side by the
 * exact list. up resets that list, RAVM's static delegate and mNonpayment, sets seven priced
 * packages, and builds RAVM. It also fetches the onCallback object, so tests can feed events to it
 * directly.
 */
package com.dalmevia.google.RAV;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.dravirio.platform.GPMunerisService;
import java.util.*;
import muneris.android.bannerad.*;
import muneris.android.virtualstore.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RAVMMunerisTest.SR.class)
public class RAVMMunerisTest {
	@Implements(RAVM.class)
	public static class SR extends ShadowActivity {
		static List<String> n = new ArrayList<>();
		/**
		 * The handle h is not recorded for prices, only the six price strings joined by commas
		 * into one entry.
		 */
		@Implementation protected static void nativeOutblazeLocalPriceWithCurrency(int h, String a, String b, String c, String d, String e, String f) { n.add(String.join(",", a, b, c, d, e, f)); }
		/**
		 * Purchase and point entries begin with h, so tests also check which listener handle was
		 * answered.
		 */
		@Implementation protected static void nativeOutblazePurchaseFailed(int h, String m) { n.add(h + " fail " + m); }
		@Implementation protected static void nativeOutblazePurchaseSuccessed(int h, String o, String p) { n.add(h + " ok " + p + " " + o); }
		@Implementation protected static void nativeRecivedFreeShopPoint(int h, int q, String f) { n.add(h + ":" + q + " " + f); }
	}

	RAVM a;
	RAVM.Callbacks cb;

	static List<ProductPackage> packs(String... p) {
		List<ProductPackage> l = new ArrayList<>();
		// Each package gets the id "p" plus the price and the label "$" plus the price. Example:
		// "0.99" becomes id p0.99, priced $0.99.
		for (String s : p) l.add(new ProductPackage("p" + s, s, new AppStoreInfo("$" + s)));
		return l;
	}

	static ProductMessage msg(String src, int q) {
		// A message from source src granting one bundle of q units of the product pts.
		return new ProductMessage(src, null, new ArrayList<>(List.of(new ProductPackageBundle(new Product("pts"), q))));
	}

	@Before public void up() {
		SR.n.clear();
		// Static values persist between tests, so the delegate and mNonpayment are reset before
		// RAVM is built.
		ReflectionHelpers.setStaticField(RAVM.class, "mDelegate", 0);
		RAVM.mNonpayment = 0;
		VirtualStore.setProductPackages(packs("4.99", "0.99", "9.99", "1.99", "2.99", "19.99", "3.99"));
		a = Robolectric.buildActivity(RAVM.class).setup().get();
		cb = ReflectionHelpers.getField(a, "onCallback");
	}

	@Test public void sixCheapestPricesAscending() {
		// Only this first query adds an entry. The second query, over five packages, adds nothing
		// to n.
		a.callQueryProductPackages();
		VirtualStore.setProductPackages(packs("4.99", "0.99", "9.99", "1.99", "2.99"));
		a.callQueryProductPackages();
		// The seven prices are cut to the six lowest, in numeric order. $19.99 is dropped even
		// though in string order it would sort before $2.99.
		assertEquals(List.of("$0.99,$1.99,$2.99,$3.99,$4.99,$9.99"), SR.n);
	}

	@Test public void pricesReachNativeAfterBridgeActivityCloses() {
		// Opening GPMunerisService's result activity and destroying it must not stop the query
		// that follows from reaching native.
		new GPMunerisService(a).onShowMoreApps();
		Robolectric.buildActivity(GPMunerisService.GPResultActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().destroy();
		a.callQueryProductPackages();
		assertEquals(List.of("$0.99,$1.99,$2.99,$3.99,$4.99,$9.99"), SR.n);
	}

	@Test public void purchasePaidCancelledUnpaid() {
		// Handle 3 is answered for all three purchases. The first is paid, the second is cancelled
		// by the user, and the third, marked neither way, fails as not paid.
		a.setListener(3);
		VirtualStore.payNextPurchase();
		a.requestPurchase("p0.99");
		VirtualStore.cancelNextPurchase();
		a.requestPurchase("p0.99");
		a.requestPurchase("p0.99");
		// The order id varies from run to run, so only its form, order- followed by digits, is
		// matched.
		assertTrue(SR.n.get(0), SR.n.get(0).matches("3 ok p0.99 order-\\d+"));
		assertEquals(List.of("3 fail Purchase cancelled for user",
				"3 fail muneris.android.virtualstore.exception.VirtualStoreException: Purchase not paid"), SR.n.subList(1, 3));
	}

	@Test public void takeoverShownEventRequeries() {
		a.onShowTakeovers();
		assertEquals("featured", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		// The event must replace the featured dialog with one titled stage, and exactly one native
		// call must be recorded.
		a.onEventCompleted("stage");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("stage", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		assertEquals(1, SR.n.size());
	}

	@Test public void freePointsHeldUntilListener() {
		// Points from console that arrive before any listener are held and reported later as
		// nonpayment. The iap messages are never reported, neither before nor after the listener
		// is set.
		cb.onProductMessageReceive(msg("console", 5));
		cb.onProductMessageReceive(msg("iap", 3));
		a.setListener(9);
		// Setting the listener a second time must not report the held points again.
		a.setListener(9);
		cb.onProductMessageReceive(msg("console", 2));
		cb.onProductMessageReceive(msg("iap", 4));
		assertEquals(List.of("9:5 nonpayment", "9:2 console"), SR.n);
		// All of this shows exactly one toast, the custom one titled Shop Points received.
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedCustomToast("Shop Points received", R.id.sl_textviewTitle));
	}

	@Test public void bannerReplacesLastSkipsParented() {
		BannerAdEvent e = new BannerAdEvent();
		cb.onBannerAdInit(e);
		// Init must set the requested banner size to 320 by 50.
		assertEquals(List.of(320, 50), List.of(e.getBannerSize().width, e.getBannerSize().height));
		View v1 = new View(a), v2 = new View(a), v3 = new View(a);
		// v3 already has a parent, so its load must be skipped. v2 is the last view without a
		// parent, so it must be the one shown.
		new FrameLayout(a).addView(v3);
		for (View v : new View[] {v1, v2, v3}) cb.onBannerAdLoad(e, new BannerAdResponse(v));
		// Runs any load work posted to the main looper before the layout is checked.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = a.findViewById(android.R.id.content);
		// The content view must hold only RAVM.mLayout, at full height, with v2 as its only child
		// at full width.
		assertEquals(1, content.getChildCount());
		FrameLayout l = RAVM.mLayout;
		assertSame(content, l.getParent());
		assertEquals(1, l.getChildCount());
		assertSame(v2, l.getChildAt(0));
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, l.getLayoutParams().height);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, v2.getLayoutParams().width);
	}
}
