package com.dravirio.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.android.vending.billing.InAppBillingService;
import com.dalmevia.google.RAV.RAVM;
import java.net.URLEncoder;
import java.security.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPInAppBillingTest.N.class)
public class GPInAppBillingTest {
	@Implements(GPInAppBilling.class)
	public static class N {
		static List<String> calls = new ArrayList<>();
		@Implementation protected static void nativePurchaseSuccessed(int d, String o, String j, String s, String t) { calls.add(d + "|" + o + "|" + j + "|" + s + "|" + t); }
		@Implementation protected static void nativePurchaseFailed(int d, int c, String m) { calls.add(d + "|" + c + "|" + m); }
	}

	KeyPair kp;
	InAppBillingService svc;
	GPInAppBilling b;

	/**
	 * With owned null, no service is registered for the bind intent, so the bridge finds no
	 * billing service; otherwise purchase A, with token tA, is owned before the bridge connects.
	 */
	void start(String owned) throws Exception {
		N.calls.clear();
		kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		RAVM ravm = Robolectric.buildActivity(RAVM.class).setup().get();
		if (owned != null) {
			svc = Robolectric.setupService(InAppBillingService.class);
			svc.own("t" + owned, json(owned), sign(kp, json(owned)));
			shadowOf(ravm.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), new ComponentName("com.android.vending", "Billing"), svc.onBind(null));
		}
		b = new GPInAppBilling(ravm, Base64.getEncoder().encodeToString(kp.getPublic().getEncoded()));
		b.setListener(7);
		// Lets the service connection and the bridge's start-up work run before the test looks at
		// the service.
		idle();
	}

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
	/**
	 * Purchase JSON whose token is 't' plus the id and whose purchaseTime is 12; the 12 reappears
	 * as the last field of a success report.
	 */
	static String json(String id) { return "{\"orderId\":\"" + id + "\",\"purchaseTime\":12,\"purchaseToken\":\"t" + id + "\"}"; }
	/**
	 * Signs the UTF-8 bytes of the JSON with SHA1withRSA and Base64-encodes the result, the form
	 * in which the bridge receives INAPP_DATA_SIGNATURE.
	 */
	static String sign(KeyPair k, String s) throws Exception {
		Signature g = Signature.getInstance("SHA1withRSA");
		g.initSign(k.getPrivate());
		g.update(s.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(g.sign());
	}

	// Play's purchase screen answers with result, code and the purchase id signed by key (null: no data)
	String buy(boolean allow, int result, String id, KeyPair key) throws Exception {
		if (allow) svc.allowBuy();
		assertTrue(b.requestPurchase("gem", 5, "x"));
		GPInAppBilling.GPResultActivity a = Robolectric.buildActivity(GPInAppBilling.GPResultActivity.class).setup().get();
		if (allow) {
			// The purchase screen is started for a result under the request code 5 that was passed
			// to requestPurchase.
			assertEquals(5, shadowOf(a).getLastIntentSenderRequest().requestCode);
			Intent d = id == null ? null : new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json(id)).putExtra("INAPP_DATA_SIGNATURE", sign(key, json(id)));
			a.onActivityResult(5, result, d);
			// Once a result arrives, the bridge's pending request code is back at -1.
			assertEquals(-1, GPInAppBilling.mRequestCode);
		}
		idle();
		assertTrue(a.isFinishing());
		// Removes the report at the head of the list, so each buy must cause exactly one report.
		return N.calls.remove(0);
	}

	@Test
	public void noBillingService() throws Exception {
		start(null);
		assertFalse(b.requestPurchase("gem", 5, "x"));
	}

	@Test
	public void purchases() throws Exception {
		start("A");
		// The purchase owned before start is gone, so start-up consumed it; it left no report, or
		// the first buy would return it.
		assertFalse(svc.owns("tA"));

		svc.own("tB", json("B"), sign(kp, json("B")));
		// Success report: delegate 7, order id B, the raw JSON, the URL-encoded signature and the
		// purchase time 12. The token being gone afterwards shows that a verified purchase is
		// consumed.
		assertEquals("7|B|" + json("B") + "|" + URLEncoder.encode(sign(kp, json("B"))) + "|12", buy(true, Activity.RESULT_OK, "B", kp));
		assertFalse(svc.owns("tB"));

		// A refused buy request gives code 1 and a message naming the sku.
		assertEquals("7|1|Unable to buy gem", buy(false, 0, null, null));
		assertEquals("7|1|Purchase cancelled", buy(true, Activity.RESULT_CANCELED, null, null));
		svc.own("tC", json("C"), sign(kp, json("C")));
		// Signed with a fresh key the bridge does not know, the purchase fails verification with
		// code -3 and stays owned.
		assertEquals("7|-3|Purchase signature not verified", buy(true, Activity.RESULT_OK, "C", KeyPairGenerator.getInstance("RSA").generateKeyPair()));
		assertTrue(svc.owns("tC"));
		assertTrue(N.calls.isEmpty());

		// After destroy, a purchase request is refused and the one service connection has been
		// unbound.
		b.destroy();
		assertFalse(b.requestPurchase("gem", 5, "x"));
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
